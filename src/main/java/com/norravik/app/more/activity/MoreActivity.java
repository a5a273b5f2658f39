/*
 * Shows a settings menu for a connected device and trades short byte frames with it. On creation
 * it registers a local broadcast receiver, writes a time request and, 200 ms later, a name
 * request. Replies come back as MORE_ACTION broadcasts, and their bytes 4 and 5 choose which row
 * to fill. A date reply starts a Timer that advances the shown clock each second on the UI thread;
 * onDestroy cancels it and unregisters the receiver. Rows open other screens, and the factory
 * reset row sends a reset frame once a dialog is confirmed.
 */
package com.norravik.app.more.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norravik.R;
import com.norravik.base.BaseActivity;
import com.norravik.http.RoverGlobal;
import com.norravik.util.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult: 100 for the name editor and 200 for the control
     * number screen.
     */
    private int intentDeviceNameCode = 100;
    private int intentControlNumberCode = 200;

    private TextView most_device_name_content;
    private TextView most_device_date_content;
    private TextView most_channel_content;

    /**
     * Holds the "temperature" intent extra; only the value TEMPERATURE_VISIBLE (0) shows the
     * temperature row, and any other value hides it.
     */
    private int temperature;
    private int TEMPERATURE_VISIBLE = 0;
    private int TEMPERATURE_GONE = 1;
    StringBuffer buffers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_layout);
        Intent intent = getIntent();
        // A missing extra falls back to 0, so a caller that passes nothing gets the temperature
        // row.
        temperature = intent.getIntExtra("temperature", TEMPERATURE_VISIBLE);
        // The receiver is registered before readTime sends its request, so a reply broadcast
        // posted after the write finds a listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter(Constant.MORE_ACTION));
        initView();
        readTime();
        // The name request goes out 200 ms after the time request, from the main thread's Handler,
        // so the two frames are not written back to back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readName();
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MoreActivity.this).unregisterReceiver(broadcastReceiver);
        // Only the last Timer stored in the field is cancelled here; the null check covers the
        // case where no date reply ever came.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Each menu row reuses one item layout, so the icon, label and content views are looked up
     * inside that row rather than across the whole screen.
     */
    private void initView() {
        TextView s_back = (TextView) findViewById(R.id.tv_back);
        TextView s_cancel = (TextView) findViewById(R.id.textView_content);
        s_cancel.setText(R.string.more_title);
        s_back.setVisibility(View.VISIBLE);
        s_back.setOnClickListener(this);

        RelativeLayout most_device_name = (RelativeLayout) findViewById(R.id.most_device_name);
        ImageView most_device_name_image = (ImageView) most_device_name
                .findViewById(R.id.iv_icom_pic);
        most_device_name_image.setImageResource(R.mipmap.edit_name);
        TextView most_device_name_name = (TextView) most_device_name
                .findViewById(R.id.most_tv_name);
        most_device_name_name.setText(R.string.device_name);
        most_device_name_content = (TextView) most_device_name
                .findViewById(R.id.most_tv_content);
        // The name starts blank and is filled in later by the 0x3b reply in the receiver, or by
        // the editor's result.
        most_device_name_content.setText("");
        most_device_name.setOnClickListener(this);

        RelativeLayout most_device_date = (RelativeLayout) findViewById(R.id.most_device_date);
        ImageView most_device_date_image = (ImageView) most_device_date
                .findViewById(R.id.iv_icom_pic);
        most_device_date_image.setImageResource(R.mipmap.current_time);
        TextView most_device_date_name = (TextView) most_device_date
                .findViewById(R.id.most_tv_name);
        most_device_date_name.setText(R.string.device_date);
        most_device_date_content = (TextView) most_device_date
                .findViewById(R.id.most_tv_content);

        RelativeLayout most_temp = (RelativeLayout) findViewById(R.id.most_temp);
        ImageView most_temp_image = (ImageView) most_temp.findViewById(R.id.iv_icom_pic);
        most_temp_image.setImageResource(R.mipmap.temp_icon);
        TextView most_temp_name = (TextView) most_temp.findViewById(R.id.most_tv_name);
        most_temp_name.setText(R.string.temperature_function);
        most_temp.setOnClickListener(this);

        // The row is hidden with GONE, so it takes no space and the rows below move up.
        if (temperature == TEMPERATURE_VISIBLE) {
            most_temp.setVisibility(View.VISIBLE);
        } else {
            most_temp.setVisibility(View.GONE);
        }

        RelativeLayout most_demo = (RelativeLayout) findViewById(R.id.most_demo);
        ImageView most_demo_image = (ImageView) most_demo.findViewById(R.id.iv_icom_pic);
        most_demo_image.setImageResource(R.mipmap.show_icon);
        TextView most_demo_name = (TextView) most_demo.findViewById(R.id.most_tv_name);
        most_demo_name.setText(R.string.show_function);
        most_demo.setOnClickListener(this);

        RelativeLayout most_channel = (RelativeLayout) findViewById(R.id.most_channel);
        ImageView most_channel_image = (ImageView) most_channel.findViewById(R.id.iv_icom_pic);
        most_channel_image.setImageResource(R.mipmap.control);
        TextView most_channel_name = (TextView) most_channel.findViewById(R.id.most_tv_name);
        most_channel_name.setText(R.string.control_number);
        most_channel_content = (TextView) most_channel.findViewById(R.id.most_tv_content);
        most_channel.setOnClickListener(this);

        RelativeLayout most_setting = (RelativeLayout) findViewById(R.id.most_setting);
        ImageView most_setting_image = (ImageView) most_setting.findViewById(R.id.iv_icom_pic);
        most_setting_image.setImageResource(R.mipmap.recorve);
        TextView most_setting_name = (TextView) most_setting.findViewById(R.id.most_tv_name);
        most_setting_name.setText(R.string.factory_reset);
        most_setting.setOnClickListener(this);

        RelativeLayout most_soft_help = (RelativeLayout) findViewById(R.id.most_soft_help);
        ImageView most_soft_help_image = (ImageView) most_soft_help.findViewById(R.id.iv_icom_pic);
        most_soft_help_image.setImageResource(R.mipmap.quesanswer);
        TextView most_soft_help_name = (TextView) most_soft_help.findViewById(R.id.most_tv_name);
        most_soft_help_name.setText(R.string.more_soft_help);
        most_soft_help.setOnClickListener(this);

        RelativeLayout most_soft_agreement = (RelativeLayout) findViewById(R.id.most_soft_agreement);
        ImageView most_soft_agreement_image = (ImageView) most_soft_agreement
                .findViewById(R.id.iv_icom_pic);
        most_soft_agreement_image.setImageResource(R.mipmap.usage_icon);
        TextView most_soft_agreement_name = (TextView) most_soft_agreement
                .findViewById(R.id.most_tv_name);
        most_soft_agreement_name.setText(R.string.more_soft_agreement);
        most_soft_agreement.setOnClickListener(this);

        RelativeLayout most_about_us = (RelativeLayout) findViewById(R.id.most_about_us);
        ImageView most_about_us_image = (ImageView) most_about_us.findViewById(R.id.iv_icom_pic);
        most_about_us_image.setImageResource(R.mipmap.about_us);
        TextView most_about_us_name = (TextView) most_about_us.findViewById(R.id.most_tv_name);
        most_about_us_name.setText(R.string.about_us);
        most_about_us.setOnClickListener(this);

    }

    /**
     * The back label closes the screen; the name and channel rows wait for a result, the reset row
     * asks for confirmation first, and the other rows just open a screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.most_device_name:
                Intent editNameIntent = new Intent(MoreActivity.this, EditNameActivity.class);
                startActivityForResult(editNameIntent, intentDeviceNameCode);
                break;
            case R.id.most_temp:
                Intent tempIntent = new Intent(MoreActivity.this, TempActivity.class);
                startActivity(tempIntent);
                break;
            case R.id.most_demo:
                Intent demoIntent = new Intent(MoreActivity.this, DemoActivity.class);
                startActivity(demoIntent);
                break;
            case R.id.most_channel:
                Intent controlNumberIntent = new Intent(MoreActivity.this, ControlNumberActivity.class);
                startActivityForResult(controlNumberIntent, intentControlNumberCode);
                break;
            case R.id.most_setting:
                dialog();
                break;

            case R.id.most_soft_help:
                Intent softWareHelpIntent = new Intent(MoreActivity.this, SoftWareUseHelp.class);
                startActivity(softWareHelpIntent);
                break;
            case R.id.most_soft_agreement:
                Intent softWareAgreementIntent = new Intent(MoreActivity.this, SfotWareUseAgreement.class);
                startActivity(softWareAgreementIntent);
                break;
            case R.id.most_about_us:
                Intent aboutUsIntent = new Intent(MoreActivity.this, AboutUsActivity.class);
                startActivity(aboutUsIntent);
                break;
        }
    }

    /**
     * Only the confirm button sends anything; cancel just closes the dialog and the device is left
     * as it was.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
        builder.setMessage(R.string.factoryreset_msg);
        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.dialog_confirmation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading view shown here stays until the receiver gets a reply whose byte 4
                // is 0x00.
                MoreActivity.this.showLoadingView();
                reset();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_cannel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any code other than RESULT_OK are ignored, so a cancelled editor leaves the
        // row unchanged.
        if (requestCode == intentDeviceNameCode && resultCode == RESULT_OK) {
            Bundle extra = data.getExtras();
            String nameStr = extra.getString("name");
            // An empty or absent name is skipped, so the row keeps its previous text.
            if (!TextUtils.isEmpty(nameStr)) {
                most_device_name_content.setText(nameStr);
            }
        } else if (requestCode == intentControlNumberCode && resultCode == RESULT_OK) {
            Bundle extra = data.getExtras();
            // If the "number" extra is absent, getInt returns 0 and the row shows "0".
            int control = extra.getInt("number");
            most_channel_content.setText("" + control);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onActivityResult when a child screen closes, so this value from
        // getSP, called with key "ControlNumber" and 5, replaces the number that onActivityResult
        // has just shown.
        most_channel_content.setText("" + getSP(this, "ControlNumber", 5));
    }
    //恢复出厂设置

    public void reset() {

        // The last byte is a placeholder: the next line overwrites it with getAddValue computed
        // over the whole array, including that placeholder.
        byte[] factory_resets = new byte[]{(byte) 0xC0, 0x0A, 0x11, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00,};
        factory_resets[factory_resets.length - 1] = RoverGlobal.getInstance().getAddValue(factory_resets, factory_resets.length);
        // The reply to this frame is handled by the receiver's 0x00 branch, which ends the loading
        // view and shows a toast.
        RoverGlobal.getInstance().connect.write(factory_resets);

    }

    //读取设备时间
    public void readTime() {

        // Bytes 4 and 5 (0x1a, 0x1f) match the pair the receiver uses to route the date reply, and
        // the last byte is filled from getAddValue as in reset.
        byte[] date = {(byte) 0xc0, 0x0a, 0x11, 0x01, 0x1a, 0x1f, 0x00, 0x00, 0x00};
        date[date.length - 1] = RoverGlobal.getInstance().getAddValue(date, date.length);
        RoverGlobal.getInstance().connect.write(date);

    }

    //读取设备名称
    public void readName() {

        // Same frame as readTime except byte 5 is 0x3b, the value the receiver routes to the name
        // row.
        byte[] name = {(byte) 0xc0, 0x0a, 0x11, 0x01, 0x1a, 0x3b, 0x00, 0x00, 0x00};
        name[name.length - 1] = RoverGlobal.getInstance().getAddValue(name, name.length);
        RoverGlobal.getInstance().connect.write(name);

    }


    /**
     * Reads byte 4 and byte 5 of the "socket_data" payload to choose a branch; a null payload is
     * ignored, and unmatched values fall through with no effect.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == Constant.MORE_ACTION) {
                final byte[] socket_data = intent.getByteArrayExtra("socket_data");
                if (socket_data != null) {
                    // Byte 4 picks the reply type, and for 0x1a byte 5 picks the field.
                    byte buffer4 = socket_data[4];
                    byte buffer5 = socket_data[5];
                    switch (buffer4) {
                        case 0x1a:
                            switch (buffer5) {
                                case 0x1f: {
                                    String languageType = Locale.getDefault().getLanguage();
                                    // When the default language code contains "de", the phone's
                                    // current time is shown and the date bytes in the reply are
                                    // not read.
                                    if (languageType.contains("de")) {
                                        final Calendar c = Calendar.getInstance();
                                        c.getTime();
                                        final SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                        // Each date reply assigns a new Timer; the Calendar is
                                        // changed only inside the UI runnable, so the ticks never
                                        // race on it.
                                        timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The text is set before the second is added, so the
                                                        // first tick at delay 0 shows the exact start time
                                                        // and each later tick adds one second.
                                                        most_device_date_content.setText(dateformat.format(c.getTime()));
                                                        c.add(Calendar.SECOND, 1);
                                                    }
                                                });
                                            }
                                        }, 0, 1000);
                                    } else {
                                        // The year is two bytes, high byte first; the low byte is
                                        // made unsigned because Java bytes are signed.
                                        int deviebytesyear1 = socket_data[8];
                                        int deviebytesyear2 = socket_data[9];
                                        // For example, bytes 0x07 and 0xE8 give -24 here, which
                                        // becomes 232, and 7 * 256 + 232 = 2024.
                                        if (deviebytesyear2 < 0) {
                                            deviebytesyear2 += 256;
                                        }
                                        int deviebytesyear = deviebytesyear1 * 256 + deviebytesyear2;
                                        int deviebytesmonth = socket_data[10];
                                        int deviebytesday = socket_data[11];
                                        int deviebyteshour = socket_data[12];
                                        int deviebytesminute = socket_data[13];
                                        int deviebytessecond = socket_data[14];
                                        StringBuilder deviceDateString = new StringBuilder();
                                        // Fields are appended without zero padding, such as
                                        // "2024-3-5 9:7:2"; SimpleDateFormat parsing accepts
                                        // one-digit fields, and formatting then prints "2024-03-05
                                        // 09:07:02".
                                        deviceDateString.append(deviebytesyear).append("-").append(deviebytesmonth).append("-").append(deviebytesday)
                                                .append(" ").append(deviebyteshour).append(":").append(deviebytesminute).append(":").append(deviebytessecond);
                                        String deviceDateStr = deviceDateString.toString();
                                        final SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            // The parsed time becomes the starting point of the
                                            // clock, which then counts up locally each second with
                                            // no further device reads.
                                            Date deviceDate = dateformat.parse(deviceDateStr);
                                            final Calendar calendar = Calendar.getInstance();
                                            calendar.setTime(deviceDate);
                                            timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            most_device_date_content.setText(dateformat.format(calendar.getTime()));
                                                            calendar.add(Calendar.SECOND, 1);
                                                        }
                                                    });
                                                }
                                            }, 0, 1000);

                                        } catch (ParseException e) {
                                            // On a parse failure no Timer starts and the date row
                                            // keeps whatever text it had.
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                }

                                case 0x3b: {
                                    // Byte 7 gives the name length and the name bytes start at
                                    // index 8; the length is a signed byte, so values above 127
                                    // come out negative and the loop copies nothing.
                                    int nameLen = socket_data[7];
                                    byte[] tempBuff = new byte[200];
                                    for (int i = 0; i < nameLen; i++) {
                                        tempBuff[i] = socket_data[8 + i];
                                    }
                                    // Only the nameLen name bytes are decoded with the default
                                    // charset, so no trailing zero bytes come along, even for a
                                    // name of multi-byte characters, which gives fewer characters
                                    // than bytes.
                                    String nameStr = new String(tempBuff, 0, nameLen);
                                    System.out.println("nameStr = " + nameStr);
                                    most_device_name_content.setText(nameStr);
                                    break;
                                }

                                default:
                                    break;
                            }
                            break;

                        // A byte 4 of 0x00 is taken as the reset reply: it hides the loading view
                        // that the dialog showed and reports success.
                        case 0x00:
                            dismissLoadingView();
                            Toast.makeText(MoreActivity.this, R.string.setting_successful, Toast.LENGTH_SHORT).show();
                            break;

                    }
                }
            }
        }
    };

    /**
     * 用来操作日期时间
     */
    private Timer timer;
    /**
     * Created on the main thread, so the Runnable posted in onCreate runs readName on the main
     * thread.
     */
    private Handler handler = new Handler();
}
