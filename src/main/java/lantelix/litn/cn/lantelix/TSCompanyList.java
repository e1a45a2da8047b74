/*
 * Shows a paged list of complaint records fetched from the server's gettscompanylist.php, filtered
 * by a status spinner. Each request runs on a new thread: it builds a query from the spinner's
 * status code, two saved preference values and a page number, stores the raw reply in result, and
 * posts a message to messageHandler. On the main thread the handler parses that JSON into list,
 * then check() and deal() update the footer progress bar and the list's visibility.
 * Pull-to-refresh, a status change and a reload request from the detail screen start over at page
 * 1; scrolling to the footer appends the next page.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TSCompanyList extends Activity implements
        AbsListView.OnScrollListener {
    /**
     * Base server address read from a string resource; each request appends the endpoint name to
     * it.
     */
    String url = "";
    private Spinner spinnerstatus;
    private List<String> data_liststatus;
    private ArrayAdapter<String> arr_adapterstatus;

    PullToRefreshListView ptolv = null;
    ListView lv = null;
    /**
     * Last page number reported by the server. Reloads send it as is, after callers set it to 1,
     * and load-more sends page + 1.
     */
    private int page = 1;
    /**
     * Rows shown by MyAdapter. Only the main-thread handler and the reset paths change it.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    Dialog myDialog = null;
    /**
     * Set to 1 when Back closes the loading dialog, so the running reload posts no reply. Each
     * worker's finally block sets it back to 0.
     */
    int alertFlag = 0;
    /**
     * Raw reply text, written by a worker thread and read by messageHandler after the message
     * arrives.
     */
    String result = "";
    /**
     * True while a request thread runs. It keeps onScrollStateChanged from starting a second
     * load-more.
     */
    private boolean reload = false;
    /**
     * Total row count reported by the server as countnum. Paging stops when list reaches this
     * size.
     */
    private int MaxDateNum = 0;
    private MyAdapter adapter = null;
    private View moreView;
    private ProgressBar pg;
    /**
     * Adapter position of the last visible row, updated by onScroll and compared with the row
     * count to detect the footer.
     */
    private int lastVisibleIndex = 0;
    List<JSONObject> listprojects = new ArrayList<JSONObject>();

    /**
     * Builds the status spinner, then the list and dialog. A Spinner reports its initial selection
     * once it is laid out, so the listener set in initData also performs the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tscompanylist);

        url = (String) getResources().getText(R.string.url);
        spinnerstatus = (Spinner) findViewById(R.id.spinnerstatus);
        data_liststatus = new ArrayList<String>();
        // Entry order matters only for display. The request threads map each entry to a status
        // code by its text: 0 to 3 for the next four entries and 9 for this first one.
        data_liststatus.add("全部");
        data_liststatus.add("待处理");
        data_liststatus.add("已承办");
        data_liststatus.add("已处理");
        data_liststatus.add("已回访");
        arr_adapterstatus = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, data_liststatus);
        arr_adapterstatus
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerstatus.setAdapter(arr_adapterstatus);

        // InitView must run first: the spinner's first selection shows myDialog and, through the
        // handler, uses adapter, lv and pg, which are all created there.
        InitView();
        initData();
    }

    /**
     * Wires the pull-to-refresh list, back-to-top button, footer progress row, adapter and the
     * shared loading dialog.
     */
    private void InitView() {
        ptolv = (PullToRefreshListView) findViewById(R.id.worklist);
        ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page and clears the rows before the request, so the old rows
                // do not stay on screen while page 1 reloads.
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                lv.setSelection(0);
                refresh();
            }
        });
        lv = ptolv.getRefreshableView();

        ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
        ptolv.setBackToTopView(mTopImageView);

        // Footer row holding the progress bar that check() shows while more pages remain. It stays
        // hidden until rows arrive.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        pg.setVisibility(View.GONE);

        // The footer is added before setAdapter, which older ListView versions require. Its extra
        // position lets onScroll detect when the user reaches the end.
        lv.addFooterView(moreView);
        lv.setOnScrollListener(this);

        adapter = new MyAdapter(this);
        lv.setAdapter(adapter);

        // One dialog is reused for every request. Back dismisses it, marks the pending reply to be
        // ignored and ends a pull's refresh, whose reply no longer comes. Returning false leaves
        // the key to the default handling.
        myDialog = new Dialog(TSCompanyList.this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog.dismiss();
                    alertFlag = 1;
                    ptolv.onRefreshComplete();
                }
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow().setWindowAnimations(0);
    }

    /**
     * Registers the spinner listener. Each new selection reloads from page 1 with the chosen
     * status.
     */
    private void initData() {


        /**** 状态列表 ******/
        spinnerstatus
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> adapterView,
                                               View view, int i, long l) {
                        result = "";
                        // Paging restarts because the status filter changed. The list itself is
                        // cleared later, in the handler, when the reply is accepted.
                        page = 1;
                        myDialog.show();
                        new Thread() {
                            public void run() {
                                Looper.prepare();
                                try {
                                    reload = true;
                                    int status = 0;
                                    // Maps the selected entry's text to the server's status code.
                                    // Text matching no entry keeps the default 0.
                                    if (spinnerstatus.getSelectedItem()
                                            .toString().equals("待处理"))
                                        status = 0;
                                    else if (spinnerstatus.getSelectedItem()
                                            .toString().equals("已承办"))
                                        status = 1;
                                    else if (spinnerstatus.getSelectedItem()
                                            .toString().equals("已处理"))
                                        status = 2;
                                    else if (spinnerstatus.getSelectedItem()
                                            .toString().equals("已回访"))
                                        status = 3;
                                    else if (spinnerstatus.getSelectedItem()
                                            .toString().equals("全部"))
                                        status = 9;

                                    // Each value is URL-encoded, so a preference value with spaces
                                    // or '&' cannot break the form string. A missing preference is
                                    // sent as an empty value.
                                    String para = "type="
                                            + URLEncoder.encode(
                                            getData("type"), "UTF-8");
                                    para += "&belong="
                                            + URLEncoder
                                            .encode(getData("belong"),
                                                    "UTF-8");
                                    para += "&status="
                                            + URLEncoder
                                            .encode(status + "", "UTF-8");
                                    para += "&page="
                                            + URLEncoder.encode(page + "",
                                            "UTF-8");

                                    result = NetWork.req(url
                                            + "gettscompanylist.php", para);
                                    if (alertFlag == 0) {
                                        // The handler clears the list only when a response is
                                        // accepted, so the old rows stay if the request is dropped.
                                        messageHandler
                                                .sendEmptyMessage(0);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                } finally {
                                    // Runs whether the request succeeded, failed or was abandoned.
                                    // It ends the loading state and re-arms alertFlag and reload
                                    // for the next request.
                                    myDialog.dismiss();
                                    alertFlag = 0;
                                    reload = false;
                                }
                            }
                        }.start();
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

    }

    /**
     * Reloads using the current page and spinner status. Every caller sets page to 1 and clears
     * list first, so this fetches the first page again. Its reply goes through message 0, which
     * also closes the pull-to-refresh header.
     */
    public void refresh() {
        result = "";
        myDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    reload = true;
                    int status = 0;
                    if (spinnerstatus.getSelectedItem().toString()
                            .equals("待处理"))
                        status = 0;
                    else if (spinnerstatus.getSelectedItem().toString()
                            .equals("已承办"))
                        status = 1;
                    else if (spinnerstatus.getSelectedItem().toString()
                            .equals("已处理"))
                        status = 2;
                    else if (spinnerstatus.getSelectedItem().toString()
                            .equals("已回访"))
                        status = 3;
                    else if (spinnerstatus.getSelectedItem().toString()
                            .equals("全部"))
                        status = 9;

                    String para = "type="
                            + URLEncoder.encode(getData("type"),
                            "UTF-8");
                    para += "&belong="
                            + URLEncoder.encode(getData("belong"),
                            "UTF-8");
                    para += "&status="
                            + URLEncoder.encode(status + "", "UTF-8");
                    para += "&page=" + URLEncoder.encode(page + "", "UTF-8");

                    // A failure here or while encoding skips the message, so list and the views
                    // stay as they were. The dialog is still closed in finally.
                    result = NetWork.req(url + "gettscompanylist.php",
                            para);
                    if (alertFlag == 0) {
                        messageHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    myDialog.dismiss();
                    alertFlag = 0;
                    reload = false;
                }
            }
        }.start();

    }

    /**
     * Runs on the main thread, where the adapter and views may be touched. What 0 replaces the
     * rows, what 1 appends a page, and what 2 resets and reloads.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply to a full reload: the list is emptied here, on the main thread, and the
                // reply's rows are added, then the pull-to-refresh header is closed.
                case 0:
                    list.clear();
                    try {
                        System.out.println("result==" + result);
                        JSONObject jsonobj = new JSONObject(result);
                        // Storing the server's page number lets the next load-more ask for the
                        // page after it. For example, a reply for page 2 makes the next scroll
                        // request page 3.
                        page = jsonobj.getInt("page");
                        // countnum arrives as a string and is parsed to an int. A bad value throws
                        // into the catch below, and the rows of that reply are not added.
                        MaxDateNum = Integer.parseInt(jsonobj
                                .getString("countnum"));
                        // An empty string in result means no rows; any other value is read as an
                        // array and appended. A parse failure leaves the list empty, and the views
                        // are still refreshed.
                        if (!jsonobj.getString("result").equals("")) {
                            JSONArray jsonarray = jsonobj
                                    .getJSONArray("result");
                            int num = jsonarray.length();
                            for (int i = 0; i < num; i++) {
                                list.add(jsonarray.getJSONObject(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    check();
                    ptolv.onRefreshComplete();
                    break;
                // Load-more reply: rows are appended without clearing, so earlier pages stay in
                // place. No pull-to-refresh header is open for this path, so it is not closed.
                case 1:
                    try {
                        System.out.println("result==" + result);
                        JSONObject jsonobj = new JSONObject(result);
                        page = jsonobj.getInt("page");
                        MaxDateNum = Integer.parseInt(jsonobj
                                .getString("countnum"));
                        if (!jsonobj.getString("result").equals("")) {
                            JSONArray jsonarray = jsonobj
                                    .getJSONArray("result");
                            int num = jsonarray.length();
                            for (int i = 0; i < num; i++) {
                                list.add(jsonarray.getJSONObject(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    check();
                    break;
                // Same reset as pull-to-refresh: back to page 1, empty and rewind the list, then
                // reload.
                case 2:

                    page = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    lv.setSelection(0);
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the footer spinner while rows remain and hides it once all are loaded. With countnum
     * 25, 10 rows show it and 25 hide it. An empty list leaves the spinner as it was, and deal()
     * then hides the whole list.
     */
    public void check() {
        if (list.size() == MaxDateNum && MaxDateNum != 0) {
            try {
                pg.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        } else if (list.size() != MaxDateNum && list.size() != 0) {

            pg.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        deal();
    }

    /**
     * The ListView, and with it the footer, is visible only when at least one row is loaded.
     */
    public void deal() {
        if (list.size() > 0)
            lv.setVisibility(View.VISIBLE);
        else
            lv.setVisibility(View.GONE);
    }

    /**
     * Request code 1 comes from a row click. When the detail screen returns result code 400, the
     * list is rebuilt from page 1 so it reflects changes made there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 400) {
            page = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            lv.setSelection(0);
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter over the shared list. getItem and getItemId return placeholders, so rows are read
     * from list by position instead.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row and its ViewHolder when one is given, so findViewById runs only
         * when a row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.worklist_item, null);
                holder.repair_number = (TextView) convertView
                        .findViewById(R.id.repair_number);
                holder.repair_unit = (TextView) convertView
                        .findViewById(R.id.repair_unit);
                holder.repair_date = (TextView) convertView
                        .findViewById(R.id.repair_date);
                holder.status = (TextView) convertView
                        .findViewById(R.id.status);
                holder.left = (ImageView) convertView.findViewById(R.id.left);

                holder.btnDel = (Button) convertView.findViewById(R.id.del);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The status text chooses one of four flag images. A record missing any key throws
            // into the catch, and the fields not yet set keep the values from the row's previous
            // use.
            try {
                JSONObject jsonobj = list.get(position);
                if (jsonobj.getString("status").equals("待处理"))

                    holder.left.setImageResource(R.mipmap.flag1);
                else if (jsonobj.getString("status").equals("已承办"))
                    holder.left.setImageResource(R.mipmap.flag2);
                else if (jsonobj.getString("status").equals("已处理"))
                    holder.left.setImageResource(R.mipmap.flag3);
                else if (jsonobj.getString("status").equals("已回访"))
                    holder.left.setImageResource(R.mipmap.flag4);
                holder.repair_number.setText(jsonobj
                        .getString("complaint_number"));
                holder.repair_unit.setText(jsonobj.getString("complaint_obj"));
                holder.repair_date.setText(jsonobj
                        .getString("complaint_time"));
                holder.status.setText("["
                        + jsonobj.getString("status") + "]");

            } catch (Exception e) {
                e.printStackTrace();
            }


            // A new listener is set on every bind so it captures this bind's position. The click
            // opens the detail screen with the record's id, using request code 1 so
            // onActivityResult can react.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jsonobj = list.get(position);
                        Intent intent = new Intent(TSCompanyList.this, TSCompanyInfo.class);
                        intent.putExtra("id",
                                jsonobj.getString("id"));
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the row's child views in the row's tag, so rebinding needs no lookups.
     */
    public final class ViewHolder {
        public TextView repair_number;
        public TextView repair_unit;
        public TextView repair_date;
        public ImageView left;
        public TextView status;

        public RelativeLayout rootLayout;
        public Button btnDel;

    }

    private Button curDel_btn;
    private float touchUpX;
    private float x;

    /**
     * Closes the screen. The View parameter matches the signature a layout's onClick attribute
     * requires.
     */
    public void toback(View v) {
        this.finish();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println(lastVisibleIndex + "    " + adapter.getCount());
        // Loads the next page only when scrolling stops with the footer as the last visible row,
        // fewer rows than countnum are loaded, and no request is running. Setting reload on the
        // main thread closes the gap before the worker thread starts.
        if (scrollState == SCROLL_STATE_IDLE
                && lastVisibleIndex == adapter.getCount()
                && adapter.getCount() != MaxDateNum && !reload) {

            reload = true;
            pg.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    Looper.prepare();
                    try {
                        reload = true;
                        int status = 0;
                        if (spinnerstatus.getSelectedItem().toString()
                                .equals("待处理"))
                            status = 0;
                        else if (spinnerstatus.getSelectedItem().toString()
                                .equals("已承办"))
                            status = 1;
                        else if (spinnerstatus.getSelectedItem().toString()
                                .equals("已处理"))
                            status = 2;
                        else if (spinnerstatus.getSelectedItem().toString()
                                .equals("已回访"))
                            status = 3;
                        else if (spinnerstatus.getSelectedItem().toString()
                                .equals("全部"))
                            status = 9;

                        String para = "type="
                                + URLEncoder.encode(getData("type"), "UTF-8");
                        para += "&belong="
                                + URLEncoder.encode(getData("belong"), "UTF-8");
                        para += "&status="
                                + URLEncoder.encode(status + "", "UTF-8");
                        // Asks for the page after the last one received. page itself changes only
                        // when the handler reads the reply.
                        para += "&page="
                                + URLEncoder.encode(page + 1 + "", "UTF-8");

                        result = NetWork.req(url + "gettscompanylist.php", para);
                        // Unlike the reload paths, this ignores alertFlag, because no dialog is
                        // shown for a load-more that Back could close.
                        messageHandler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        myDialog.dismiss();
                        alertFlag = 0;
                        reload = false;
                    }
                }
            }.start();
        }
    }

    /**
     * Records the position of the last visible row, footer included. With 10 rows, a first visible
     * position of 3 and 8 visible rows give 3 + 8 - 1 = 10, equal to getCount(), meaning position
     * 10, the footer, is on screen.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Reads a value from the private "gov" preferences. A missing key gives an empty string, which
     * is then sent as an empty parameter.
     */
    private String getData(String key) {
        return this.getSharedPreferences("gov", MODE_PRIVATE).getString(
                key, "");
    }

}
