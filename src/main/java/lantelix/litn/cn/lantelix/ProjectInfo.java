/*
 * Shows the full record of one project. onCreate reads the "id" extra and binds each TextView,
 * then initData shows a loading dialog and starts a worker thread that posts the id to the
 * getprojectinfo.php endpoint under the configured base url. The worker stores the response in the
 * shared result field and sends message 0 to h. h runs on the main thread: it parses result as a
 * JSON object and copies each key into the TextView of the same name, or shows a toast when result
 * is empty. onCreate must bind every view and build the dialog before calling initData, because
 * the worker and h both use them.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ProjectInfo extends Activity {
    /**
     * Base address from the url string resource; endpoint file names are appended directly, so any
     * separator must already be part of the resource value.
     */
    String url = "";

    /**
     * Loading dialog shown for the length of the request; it is closed by the worker's finally
     * block or by the back key.
     */
    Dialog myDialog = null;

    /**
     * Written by the worker thread and read by h on the main thread. An empty string means no
     * data, and h then shows the toast instead of filling fields.
     */
    String result = "";
    /**
     * Project key taken from the launching intent and sent as the only request parameter.
     */
    String id = "";

    /**
     * Each TextView field is named after the JSON key that fills it, so adding a field means
     * adding the view id, the lookup in onCreate and the setText in h.
     */
    TextView record_issue_time = null;
    TextView project_name = null;
    TextView project_type = null;
    TextView project_addr = null;
    TextView project_createtime = null;
    TextView range_east = null;
    TextView range_west = null;
    TextView range_south = null;
    TextView range_north = null;
    TextView project_size = null;
    TextView building_size = null;
    TextView greening_size = null;
    TextView road_size = null;
    TextView total_building_size = null;
    TextView housing_size = null;
    TextView commercial_size = null;
    TextView school_size = null;
    TextView pm_room_size = null;
    TextView cs_room_size = null;
    TextView club_size = null;
    TextView parking_spaces = null;
    TextView mr_building_count = null;
    TextView mr_housing_count = null;
    TextView mr_size = null;
    TextView hr_building_count = null;
    TextView hr_housing_count = null;
    TextView hr_size = null;
    TextView oa_building_count = null;
    TextView oa_room_count = null;
    TextView oa_size = null;
    TextView factory_building_count = null;
    TextView factory_room_count = null;
    TextView factory_size = null;
    TextView public_facilities_notes = null;
    TextView notes = null;
    TextView belong = null;
    TextView company_name = null;
    TextView legal_person = null;
    TextView company_addr = null;
    TextView qualification_level = null;
    TextView qualification_number = null;
    TextView getting_type = null;
    TextView company_created_date = null;
    TextView contact_phone = null;
    TextView service_matters = null;
    TextView get_date = null;
    TextView project_contact_name = null;
    TextView project_contact_sex = null;
    TextView project_contact_age = null;
    TextView project_contact_position = null;
    TextView project_contact_seniority = null;
    TextView owner_unit_notes = null;
    TextView service_start_date = null;
    TextView service_end_date = null;
    TextView project_record_number = null;
    TextView record_print_number = null;
    TextView recipients_name = null;
    TextView receive_date = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.projectinfo);
        // getExtras returns null when the intent carries no extras, and the next line would then
        // throw. A missing "id" leaves id null, which makes the encode call in the worker throw,
        // so no message is sent.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("id");
        url = (String) getResources().getText(R.string.url);

        // Every lookup must finish before initData runs, because h writes into these fields as
        // soon as the response arrives.
        record_issue_time = (TextView) findViewById(R.id.record_issue_time);
        project_name = (TextView) findViewById(R.id.project_name);
        project_type = (TextView) findViewById(R.id.project_type);
        project_addr = (TextView) findViewById(R.id.project_addr);
        project_createtime = (TextView) findViewById(R.id.project_createtime);
        range_east = (TextView) findViewById(R.id.range_east);
        range_west = (TextView) findViewById(R.id.range_west);
        range_south = (TextView) findViewById(R.id.range_south);
        range_north = (TextView) findViewById(R.id.range_north);
        project_size = (TextView) findViewById(R.id.project_size);
        building_size = (TextView) findViewById(R.id.building_size);
        greening_size = (TextView) findViewById(R.id.greening_size);
        road_size = (TextView) findViewById(R.id.road_size);
        total_building_size = (TextView) findViewById(R.id.total_building_size);
        housing_size = (TextView) findViewById(R.id.housing_size);
        commercial_size = (TextView) findViewById(R.id.commercial_size);
        school_size = (TextView) findViewById(R.id.school_size);
        pm_room_size = (TextView) findViewById(R.id.pm_room_size);
        cs_room_size = (TextView) findViewById(R.id.cs_room_size);
        club_size = (TextView) findViewById(R.id.club_size);
        parking_spaces = (TextView) findViewById(R.id.parking_spaces);
        mr_building_count = (TextView) findViewById(R.id.mr_building_count);
        mr_housing_count = (TextView) findViewById(R.id.mr_housing_count);
        mr_size = (TextView) findViewById(R.id.mr_size);
        hr_building_count = (TextView) findViewById(R.id.hr_building_count);
        hr_housing_count = (TextView) findViewById(R.id.hr_housing_count);
        hr_size = (TextView) findViewById(R.id.hr_size);
        oa_building_count = (TextView) findViewById(R.id.oa_building_count);
        oa_room_count = (TextView) findViewById(R.id.oa_room_count);
        oa_size = (TextView) findViewById(R.id.oa_size);
        factory_building_count = (TextView) findViewById(R.id.factory_building_count);
        factory_room_count = (TextView) findViewById(R.id.factory_room_count);
        factory_size = (TextView) findViewById(R.id.factory_size);
        public_facilities_notes = (TextView) findViewById(R.id.public_facilities_notes);
        notes = (TextView) findViewById(R.id.notes);
        belong = (TextView) findViewById(R.id.belong);
        company_name = (TextView) findViewById(R.id.company_name);
        legal_person = (TextView) findViewById(R.id.legal_person);
        company_addr = (TextView) findViewById(R.id.company_addr);
        qualification_level = (TextView) findViewById(R.id.qualification_level);
        qualification_number = (TextView) findViewById(R.id.qualification_number);
        getting_type = (TextView) findViewById(R.id.getting_type);
        company_created_date = (TextView) findViewById(R.id.company_created_date);
        contact_phone = (TextView) findViewById(R.id.contact_phone);
        service_matters = (TextView) findViewById(R.id.service_matters);
        get_date = (TextView) findViewById(R.id.get_date);
        project_contact_name = (TextView) findViewById(R.id.project_contact_name);
        project_contact_sex = (TextView) findViewById(R.id.project_contact_sex);
        project_contact_age = (TextView) findViewById(R.id.project_contact_age);
        project_contact_position = (TextView) findViewById(R.id.project_contact_position);
        project_contact_seniority = (TextView) findViewById(R.id.project_contact_seniority);
        owner_unit_notes = (TextView) findViewById(R.id.owner_unit_notes);
        service_start_date = (TextView) findViewById(R.id.service_start_date);
        service_end_date = (TextView) findViewById(R.id.service_end_date);
        project_record_number = (TextView) findViewById(R.id.project_record_number);
        record_print_number = (TextView) findViewById(R.id.record_print_number);
        recipients_name = (TextView) findViewById(R.id.recipients_name);
        receive_date = (TextView) findViewById(R.id.receive_date);

        // The dialog is built before initData, which calls show on it.
        myDialog = new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key closes only the loading dialog, not the activity. Returning false
                // leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog.dismiss();
                }
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow().setWindowAnimations(0);
        // Called last, once every view and the dialog exist.
        initData();
    }

    private void initData() {
        // Cleared first so a response from an earlier run cannot be shown as this one's.
        result = "";
        myDialog.show();
        // The request runs off the main thread because Android does not allow network access on
        // the main thread.
        new Thread() {
            @Override
            public void run() {
                // Gives this worker thread a message queue, which Android requires before any code
                // on the thread creates a Handler. Looper.loop is not called, so run still returns
                // and the thread ends after the request.
                Looper.prepare();
                try {
                    // The id is URL-encoded as UTF-8 so spaces and symbols survive as a form
                    // value, for example "12 a" becomes "id=12+a".
                    String para = "id=" + URLEncoder.encode(id, "UTF-8");
                    // The response text becomes the shared result that h parses after message 0
                    // arrives.
                    result = NetWork.req(url + "getprojectinfo.php", para);
                    // A network failure gives an empty result, so message 0 still comes and shows
                    // the toast.
                    h.sendEmptyMessage(0);
                } catch (Exception e) {
                    // Any exception here skips sending the message, so neither the fields nor the
                    // toast change; the stack trace is only printed.
                    e.printStackTrace();
                } finally {
                    // Runs whether the request succeeds or throws. Dialog.dismiss may be called
                    // from any thread, which lets the worker close the dialog itself.
                    myDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so the
     * no-argument Handler binds to the main looper. handleMessage therefore runs where views may
     * be changed.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 0, sent by the worker, does anything.
            switch (msg.what) {
                case 0:
                    // A non-empty result is treated as a JSON object; an empty one triggers the
                    // failure toast.
                    if (!"".equals(result)) {
                        try {
                            // getString throws when a key is absent, which ends the block at that
                            // point. For example, if "project_type" is missing, record_issue_time
                            // and project_name are set, and every later view keeps its current
                            // text. Non-string values are converted, so a number 120 shows as
                            // "120".
                            JSONObject jsonobj = new JSONObject(result);
                            record_issue_time.setText(jsonobj.getString("record_issue_time"));
                            project_name.setText(jsonobj.getString("project_name"));
                            project_type.setText(jsonobj.getString("project_type"));
                            project_addr.setText(jsonobj.getString("project_addr"));
                            project_createtime.setText(jsonobj.getString("project_createtime"));
                            range_east.setText(jsonobj.getString("range_east"));
                            range_west.setText(jsonobj.getString("range_west"));
                            range_south.setText(jsonobj.getString("range_south"));
                            range_north.setText(jsonobj.getString("range_north"));
                            project_size.setText(jsonobj.getString("project_size"));
                            building_size.setText(jsonobj.getString("building_size"));
                            greening_size.setText(jsonobj.getString("greening_size"));
                            road_size.setText(jsonobj.getString("road_size"));
                            total_building_size.setText(jsonobj.getString("total_building_size"));
                            housing_size.setText(jsonobj.getString("housing_size"));
                            commercial_size.setText(jsonobj.getString("commercial_size"));
                            school_size.setText(jsonobj.getString("school_size"));
                            pm_room_size.setText(jsonobj.getString("pm_room_size"));
                            cs_room_size.setText(jsonobj.getString("cs_room_size"));
                            club_size.setText(jsonobj.getString("club_size"));
                            parking_spaces.setText(jsonobj.getString("parking_spaces"));
                            mr_building_count.setText(jsonobj.getString("mr_building_count"));
                            mr_housing_count.setText(jsonobj.getString("mr_housing_count"));
                            mr_size.setText(jsonobj.getString("mr_size"));
                            hr_building_count.setText(jsonobj.getString("hr_building_count"));
                            hr_housing_count.setText(jsonobj.getString("hr_housing_count"));
                            hr_size.setText(jsonobj.getString("hr_size"));
                            oa_building_count.setText(jsonobj.getString("oa_building_count"));
                            oa_room_count.setText(jsonobj.getString("oa_room_count"));
                            oa_size.setText(jsonobj.getString("oa_size"));
                            factory_building_count.setText(jsonobj.getString("factory_building_count"));
                            factory_room_count.setText(jsonobj.getString("factory_room_count"));
                            factory_size.setText(jsonobj.getString("factory_size"));
                            public_facilities_notes.setText(jsonobj.getString("public_facilities_notes"));
                            notes.setText(jsonobj.getString("notes"));
                            belong.setText(jsonobj.getString("belong"));
                            company_name.setText(jsonobj.getString("company_name"));
                            legal_person.setText(jsonobj.getString("legal_person"));
                            company_addr.setText(jsonobj.getString("company_addr"));
                            qualification_level.setText(jsonobj.getString("qualification_level"));
                            qualification_number.setText(jsonobj.getString("qualification_number"));
                            getting_type.setText(jsonobj.getString("getting_type"));
                            company_created_date.setText(jsonobj.getString("company_created_date"));
                            contact_phone.setText(jsonobj.getString("contact_phone"));
                            service_matters.setText(jsonobj.getString("service_matters"));
                            get_date.setText(jsonobj.getString("get_date"));
                            project_contact_name.setText(jsonobj.getString("project_contact_name"));
                            project_contact_sex.setText(jsonobj.getString("project_contact_sex"));
                            project_contact_age.setText(jsonobj.getString("project_contact_age"));
                            project_contact_position.setText(jsonobj.getString("project_contact_position"));
                            project_contact_seniority.setText(jsonobj.getString("project_contact_seniority"));
                            owner_unit_notes.setText(jsonobj.getString("owner_unit_notes"));
                            service_start_date.setText(jsonobj.getString("service_start_date"));
                            service_end_date.setText(jsonobj.getString("service_end_date"));
                            project_record_number.setText(jsonobj.getString("project_record_number"));
                            record_print_number.setText(jsonobj.getString("record_print_number"));
                            recipients_name.setText(jsonobj.getString("recipients_name"));
                            receive_date.setText(jsonobj.getString("receive_date"));
                        } catch (Exception e) {
                            // Malformed JSON or a missing key is only logged; no toast is shown in
                            // this case.
                            e.printStackTrace();
                        }
                    } else {
                        // Reached only when result is empty, which is what the worker leaves after
                        // a failed request.
                        Toast.makeText(ProjectInfo.this,
                                "信息提交失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Any other message code is ignored.
                default:
                    break;
            }
        }
    };

    /* 返回 */
    public void toback(View v) {
        // Closes this screen and returns to the previous activity in the back stack; the worker
        // thread is not stopped by this.
        this.finish();
    }
}
