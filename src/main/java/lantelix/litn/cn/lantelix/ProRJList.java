/*
 * Lists records from getrandomcheckprolist.php page by page in a pull-to-refresh ListView and
 * opens the tapped one in ProRJDetail. refresh loads the first page, and onScrollStateChanged
 * loads the next page when scrolling stops at the footer. Both workers hand the raw reply to the
 * handler h, which appends rows to list, takes page and the total MaxDateNum from the reply, and
 * calls check to set the footer spinner. Pull-to-refresh and a 200 result from the detail screen
 * clear list and start again from page 1, and the loads counter lets the handler drop a next-page
 * reply that a first-page load has overtaken.
 */
package lantelix.litn.cn.lantelix;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProRJList extends Activity implements AbsListView.OnScrollListener {

    String url = "";
    TextView title;
    PullToRefreshListView ptolv = null;
    ListView lv = null;
    /**
     * Last page number the server reported; the next-page request asks for page + 1.
     */
    private int page = 1;
    /**
     * Rows backing the adapter; it is changed only on the main thread, in the handler, the refresh
     * listener and onActivityResult.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();

    Dialog myDialog = null;
    /**
     * Set to 1 when back is pressed on the progress dialog, so a running refresh drops its reply
     * instead of posting it.
     */
    int alertFlag = 0;
    /**
     * Counts the first-page loads. A scroll load's page is dropped when a first-page load started
     * after it, as that load cleared the list.
     */
    int loads = 0;
    /**
     * True while a worker runs; onScrollStateChanged starts no next-page load while it is set, so
     * two loads cannot append the same page twice.
     */
    private boolean reload = false;
    private View moreView;
    private ProgressBar pg;
    /**
     * Total row count from the reply's countnum; 0 until the first reply, and compared with the
     * row count to decide whether more pages exist.
     */
    private int MaxDateNum = 0;
    private MyAdapter adapter = null;
    /**
     * Last visible list position, updated by onScroll and read when scrolling stops.
     */
    private int lastVisibleIndex = 0;

    List<JSONObject> listprojects = new ArrayList<JSONObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prorjlist);

        url = (String) getResources().getText(R.string.url);
        title = (TextView) findViewById(R.id.title);
        InitView();

        refresh();
    }

    @SuppressLint("InflateParams")
    private void InitView() {

        //设置PullListView
        ptolv = (PullToRefreshListView) findViewById(R.id.worklist);
        ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Since the handler only appends, clearing first makes page 1 replace the rows
                // instead of following them.
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                lv.setSelection(0);
                refresh();

            }
        });
        lv = ptolv.getRefreshableView();
        // 设置回到顶部的ImageView
        ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
        ptolv.setBackToTopView(mTopImageView);

        // 添加foot的view
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        // Hidden until check finds more rows left to load.
        pg.setVisibility(View.GONE);

        lv.addFooterView(moreView);
        lv.setOnScrollListener(this);

        // 设置數據
        adapter = new MyAdapter(this);
        lv.setAdapter(adapter);

        myDialog = new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog.dismiss();
                    alertFlag = 1;
                }
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow().setWindowAnimations(0);

    }

    /**
     * Each caller starts from page 1 with an empty list: onCreate before any data, and the refresh
     * and result paths after clearing.
     */
    public void refresh() {
        loads++;
        myDialog.show();
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    reload = true;
                    // Sends the stored content_id as company_id, the stored id and user_name, and
                    // the current page, all URL-encoded.
                    String para = "company_id=" + URLEncoder.encode(getData("content_id"), "UTF-8") + "&userid=" + URLEncoder.encode(getData("id"), "UTF-8") + "&user_name=" + URLEncoder.encode(getData("user_name"), "UTF-8") + "&page=" + URLEncoder.encode("" + page, "UTF-8");
                    String result = NetWork.req(url + "getrandomcheckprolist.php", para);
                    if (alertFlag == 0) {
                        // The reply travels in the message's obj field, so the handler never reads
                        // a field the worker is writing.
                        h.obtainMessage(0, result).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    myDialog.dismiss();
                    alertFlag = 0;
                    reload = false;
                }
            }
        };
        t.start();
    }


    /**
     * Both messages append rows and take page and total from the response, which each carries in
     * obj. Message 0 (refresh) also ends the pull-to-refresh animation.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        System.out.println("result==" + msg.obj);
                        JSONObject jsonobj1 = new JSONObject((String) msg.obj);
                        page = jsonobj1.getInt("page");
                        // countnum is sent as a string and parsed; a non-numeric value throws, the
                        // rows are skipped, and check still runs below.
                        MaxDateNum = Integer.parseInt(jsonobj1.getString("countnum"));
                        // An empty string under result means no rows; anything else is read as an
                        // array and appended in order.
                        if (!"".equals(jsonobj1.getString("result"))) {
                            JSONArray jsonarray = jsonobj1.getJSONArray("result");
                            int num = jsonarray.length();
                            for (int j = 0; j < num; j++) {
                                list.add(jsonarray.getJSONObject(j));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    check();
                    ptolv.onRefreshComplete();
                    break;
                case 1:
                    // If a next-page load captured loads = 3 and a pull-to-refresh then raised it
                    // to 4 and cleared the list, the reply arrives with arg1 3 and is ignored, so
                    // no rows from the old list are appended.
                    if (msg.arg1 != loads)
                        break;
                    try {
                        System.out.println("result==" + msg.obj);
                        JSONObject jsonobj1 = new JSONObject((String) msg.obj);
                        page = jsonobj1.getInt("page");
                        MaxDateNum = Integer.parseInt(jsonobj1.getString("countnum"));
                        if (!"".equals(jsonobj1.getString("result"))) {
                            JSONArray jsonarray = jsonobj1.getJSONArray("result");
                            int num = jsonarray.length();
                            for (int j = 0; j < num; j++) {
                                list.add(jsonarray.getJSONObject(j));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    check();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * With 20 of 45 rows the spinner is shown; with 45 of 45 it is hidden; with no rows it is left
     * as it was. The adapter is then notified and deal sets the list's visibility.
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
     * Hides the whole list, footer included, while there are no rows.
     */
    public void deal() {
        if (list.size() > 0) {
            lv.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.GONE);
        }
    }


    /**
     * Holds one row's views in the row's tag, so a recycled row skips the findViewById lookups.
     */
    public final class ViewHolder {
        public TextView vaid;
        public TextView area;
        public TextView user;
        public TextView create_time;
        public TextView status;
        public ImageView left;
    }

    /**
     * Reads list directly, so the count covers data rows only and not the footer.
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
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressLint("UseValueOf")
        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.prorjlist_item, null);
                holder.vaid = (TextView) view.findViewById(R.id.vaid);
                holder.area = (TextView) view.findViewById(R.id.area);
                holder.user = (TextView) view.findViewById(R.id.user);
                holder.create_time = (TextView) view.findViewById(R.id.create_time);
                holder.status = (TextView) view.findViewById(R.id.status);
                holder.left = (ImageView) view.findViewById(R.id.left);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            try {
                JSONObject jsonobj2 = list.get(position);

                holder.vaid.setText("抽查单编号："+jsonobj2.getString("id"));
                holder.area.setText("抽查区域："+jsonobj2.getString("area"));
                holder.user.setText("抽查人："+jsonobj2.getString("check_user"));
                holder.create_time.setText(""+jsonobj2.getString("check_time"));


                // Statuses 1 to 4 map to the same labels as the detail screen; any other value
                // shows the unknown-status label.
                if (jsonobj2.getInt("status") == 1) {
                    holder.status.setText("[待整改]");
                } else if (jsonobj2.getInt("status") == 2) {
                    holder.status.setText("[待验证]");
                } else if (jsonobj2.getInt("status") == 3) {
                    holder.status.setText("[合格]");
                } else if (jsonobj2.getInt("status") == 4) {
                    holder.status.setText("[不合格]");
                } else {
                    holder.status.setText("[未知状态]");
                }



            } catch (Exception e) {
                e.printStackTrace();
            }


            // The listener is set on every bind so a recycled row opens the record now at its
            // position, not the one it first showed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jsonobj = list.get(position);
                        final int id = jsonobj.getInt("id");

                        // Mark the item as received before opening it
                        if (jsonobj.getInt("status") == 1) {
                            // The reply is not read, and the detail screen opens without waiting
                            // for this request to finish.
                            Thread t = new Thread() {
                                public void run() {
                                    Looper.prepare();
                                    try {
                                        String para = "id=" + URLEncoder.encode(id + "", "UTF-8") + "&type=" + URLEncoder.encode("0", "UTF-8") + "&rectify_user=" + URLEncoder.encode(getData("user_name") + "", "UTF-8");
                                        NetWork.req(url + "updaterandomcheck.php", para);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            t.start();
                        }
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent(ProRJList.this, ProRJDetail.class);
                        intent.putExtra("id", jsonobj.getString("id"));
                        // Request code 1 is matched in onActivityResult to reload the list after a
                        // successful submit.
                        startActivityForResult(intent,1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Repeats the pull-to-refresh reset, so the list shows the record's new status from page
        // 1.
        if(requestCode ==1&&resultCode==200){
            page = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            lv.setSelection(0);
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getData(String key) {
        return getSharedPreferences("gov", Context.MODE_PRIVATE).getString(key, "");
    }

    public void toback(View v) {
        finish();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println(lastVisibleIndex + "    " + adapter.getCount());
        // With 20 rows, the first visible item at 13 and 8 items visible, lastVisibleIndex is 20,
        // which equals the row count, so page + 1 is requested unless MaxDateNum is also 20.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount() && adapter.getCount() != MaxDateNum) {

            if (!reload) {
                reload = true;
                pg.setVisibility(View.VISIBLE);
                // Captures the first-page load count at the start; the handler compares it with
                // loads when the reply arrives.
                final int load = loads;
                new Thread() {
                    public void run() {

                        Looper.prepare();
                        try {
                            reload = true;
                            // The next-page request sends type 6, the stored content_id as
                            // company_id and page + 1; the handler then takes the page number from
                            // the reply.
                            String para = "type=" + URLEncoder.encode("6", "UTF-8") + "&company_id=" + URLEncoder.encode(getData("content_id"), "UTF-8") + "&page=" + URLEncoder.encode("" + (page + 1), "UTF-8");
                            h.obtainMessage(1, load, 0, NetWork.req(url + "getrandomcheckprolist.php", para)).sendToTarget();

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

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With first item 5 and 10 visible, this stores 14, the position of the lowest visible
        // item.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

}
