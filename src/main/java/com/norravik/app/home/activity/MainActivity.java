/*
 * Main screen that opens the device socket connection, routes every frame it receives, and
 * launches the six feature screens. `initSocket` installs a `RoverInterface` callback and a socket
 * listener on the shared `RoverGlobal` singleton, then starts the connection. On success, four
 * request frames are sent on staggered delays. Replies are dispatched on bytes 4 and 5: some
 * update this screen (power switch, active-mode indicator, device name, temperature flag, toasts)
 * and the rest are rebroadcast locally by action for the feature screens. The screen also keeps a
 * user-chosen background picture, saved under "photoUri", and re-reads device state in `onStart`.
 */
package com.norravik.app.home.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norravik.R;
import com.norravik.app.cloudy.activity.CloudyActivity;
import com.norravik.app.home.adapter.ItemAdapter;
import com.norravik.app.lighting.activity.LightingActivity;
import com.norravik.app.manual.activity.ManualActivity;
import com.norravik.app.more.activity.MoreActivity;
import com.norravik.app.sunrise.activity.SunriseActivity;
import com.norravik.app.timer.activity.TimerActivity;
import com.norravik.base.BaseActivity;
import com.norravik.http.RoverGlobal;
import com.norravik.http.RoverInterface;
import com.norravik.http.RoverInterfaceUser;
import com.norravik.util.Constant;
import com.norravik.util.TakePhotoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述 主界面
 */

public class MainActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView gview;
    private ItemAdapter sim_adapter;
    private TextView s_back;
    /**
     * Six maps, each holding an "image" drawable id and a "text" label, filled by `getData` in
     * grid order and shown by `ItemAdapter`.
     */
    private ArrayList<Map<String, Object>> data_list;
    /**
     * Starts true and is cleared on the first connect success, so the "connected" toast appears
     * once per activity instance even after reconnects.
     */
    private boolean showConnectStatusOnece = true;
    private boolean isConnect = false;
    private TextView tv_main_popwindow_album, tv_main_popwindow_photo, tv_main_popwindow_cannel;
    /**
     * Holds the Uri from `TakePhotoUtils.takePhoto` between launching the camera and
     * `onActivityResult` (request 111), which reads it back; it is also reassigned when an album
     * picture returns.
     */
    private Uri imageUri;
    private ImageView iv_switches, iv_camera;
    /**
     * Mirrors the device's power switch: set from a 0x1A/0x13 reply (byte 8 equal to 1 means on)
     * and toggled locally by tapping `iv_switches` before `onOff` sends it.
     */
    private boolean flag = false;
    private RelativeLayout rl_layout;
    private TextView textView_content;
    private LocalBroadcastManager mLocalBroadcastManager;
    private Thread mThreadClient;
    private PopupWindow mPopWindow;
    private ImageView iv_background;

    private int TEMPERATURE_VISIBLE = 0;
    private int TEMPERATURE_GONE = 1;
    /**
     * Starts as `TEMPERATURE_VISIBLE`, is updated by each 0x1A/0x21 reply, and is passed to
     * `MoreActivity` as the "temperature" extra.
     */
    private int TEMPERATURE_STATUS = 0;
    /**
     * Separate handlers on the main looper; the success callback posts one delayed task on each of
     * four of them, and `handler_temperature` also carries the delayed 2000 ms `initSocket` retry.
     */
    private Handler handler = new Handler();
    private Handler handler_temperature = new Handler();
    private Handler handler_reconnect = new Handler();
    private Handler hander_readRunMode = new Handler();
    private Handler handler_readName = new Handler();

    /**
     * Highlight views, one inside each of the six icon layouts, that a 0x1A/0x13 reply shows and
     * animates to mark one icon.
     */
    ImageView image_scale1, image_scale2, image_scale3, image_scale4, image_scale5, image_scale6;
    /**
     * One shared animation set, started on whichever highlight view a reply selects; starting it
     * on one view and clearing the others moves the pulse.
     */
    AnimationSet animationSet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_main);
        // The loading view stays up until the first connect success or first connect failure
        // callback dismisses it.
        showLoadingView();
        initSocket();
        initView();
    }

    /**
     * 初始化View
     */
    public void initView() {
        gview = (GridView) findViewById(R.id.gv_name_pic);
        // `data_list` must exist before `getData` appends to it; the adapter is then built on that
        // same list.
        data_list = new ArrayList<Map<String, Object>>();
        getData();
        //适配器
        String[] from = {"image", "text"};
        int[] to = {R.id.image, R.id.text};
        sim_adapter = new ItemAdapter(this, data_list);
        //配置适配器
        gview.setAdapter(sim_adapter);
        //点击事件
        gview.setOnItemClickListener(this);
        //连接状态
        s_back = (TextView) findViewById(R.id.tv_back);
        textView_content = (TextView) findViewById(R.id.textView_content);
        textView_content.setText(R.string.app_name);
        s_back.setVisibility(View.INVISIBLE);
        s_back.setOnClickListener(this);
        iv_switches = (ImageView) findViewById(R.id.iv_switches);
        iv_switches.setOnClickListener(this);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(this);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        // Restores the background last chosen in `onActivityResult`; an empty saved value leaves
        // the layout's own background in place.
        String imagePath = getSP(this,"photoUri","");
        if(!TextUtils.isEmpty(imagePath)){
            try{
                iv_background.setImageURI(Uri.parse(imagePath));
                // setImageURI logs a URI it cannot load instead of throwing, and leaves no picture.
                if (iv_background.getDrawable() == null) {
                    iv_background.setBackgroundResource(R.mipmap.background);
                }
            }catch (Exception e){
                iv_background.setBackgroundResource(R.mipmap.background);
                e.printStackTrace();
            }
        }
        /**6个按钮*/
        String[] iconName = new String[]{getResources().getString(R.string.manual),
                getResources().getString(R.string.cloudy), getResources().getString(R.string.lighting),
                getResources().getString(R.string.sunrise), getResources().getString(R.string.timer),
                getResources().getString(R.string.more)};

        // Names and icons follow the same order as `getData`, so icon layout n (1 to 6) opens the
        // same screen in `onClick` as grid position n-1 does in `onItemClick`.
        int[] icon = new int[]{R.mipmap.hand_1, R.mipmap.cloudy_1,
                R.mipmap.light_1, R.mipmap.sunrise_1,
                R.mipmap.timer_1, R.mipmap.setting_1};

        LinearLayout home_main_icon_layout_1 = (LinearLayout) findViewById(R.id.home_main_icon_layout_1);
        ((ImageView) home_main_icon_layout_1.findViewById(R.id.image_main_pic)).setImageDrawable(getResources().getDrawable(icon[0]));
        ((TextView) home_main_icon_layout_1.findViewById(R.id.tv_title)).setText(iconName[0]);
        // Each layout's highlight view is kept so that received frames can show or hide it later.
        image_scale1 = (ImageView) home_main_icon_layout_1.findViewById(R.id.image_scale);

        LinearLayout home_main_icon_layout_2 = (LinearLayout) findViewById(R.id.home_main_icon_layout_2);
        ((ImageView) home_main_icon_layout_2.findViewById(R.id.image_main_pic)).setImageDrawable(getResources().getDrawable(icon[1]));
        ((TextView) home_main_icon_layout_2.findViewById(R.id.tv_title)).setText(iconName[1]);
        image_scale2 = (ImageView) home_main_icon_layout_2.findViewById(R.id.image_scale);

        LinearLayout home_main_icon_layout_3 = (LinearLayout) findViewById(R.id.home_main_icon_layout_3);
        ((ImageView) home_main_icon_layout_3.findViewById(R.id.image_main_pic)).setImageDrawable(getResources().getDrawable(icon[2]));
        ((TextView) home_main_icon_layout_3.findViewById(R.id.tv_title)).setText(iconName[2]);
        image_scale3 = (ImageView) home_main_icon_layout_3.findViewById(R.id.image_scale);

        LinearLayout home_main_icon_layout_4 = (LinearLayout) findViewById(R.id.home_main_icon_layout_4);
        ((ImageView) home_main_icon_layout_4.findViewById(R.id.image_main_pic)).setImageDrawable(getResources().getDrawable(icon[3]));
        ((TextView) home_main_icon_layout_4.findViewById(R.id.tv_title)).setText(iconName[3]);
        image_scale4 = (ImageView) home_main_icon_layout_4.findViewById(R.id.image_scale);

        LinearLayout home_main_icon_layout_5 = (LinearLayout) findViewById(R.id.home_main_icon_layout_5);
        ((ImageView) home_main_icon_layout_5.findViewById(R.id.image_main_pic)).setImageDrawable(getResources().getDrawable(icon[4]));
        ((TextView) home_main_icon_layout_5.findViewById(R.id.tv_title)).setText(iconName[4]);
        image_scale5 = (ImageView) home_main_icon_layout_5.findViewById(R.id.image_scale);

        LinearLayout home_main_icon_layout_6 = (LinearLayout) findViewById(R.id.home_main_icon_layout_6);
        ((ImageView) home_main_icon_layout_6.findViewById(R.id.image_main_pic)).setImageDrawable(getResources().getDrawable(icon[5]));
        ((TextView) home_main_icon_layout_6.findViewById(R.id.tv_title)).setText(iconName[5]);
        image_scale6 = (ImageView) home_main_icon_layout_6.findViewById(R.id.image_scale);

        // All six icon layouts share this activity's `onClick`, which tells them apart by view id.
        home_main_icon_layout_1.setOnClickListener(this);
        home_main_icon_layout_2.setOnClickListener(this);
        home_main_icon_layout_3.setOnClickListener(this);
        home_main_icon_layout_4.setOnClickListener(this);
        home_main_icon_layout_5.setOnClickListener(this);
        home_main_icon_layout_6.setOnClickListener(this);

        animationSet = new AnimationSet(true);
        // Shrinks from full size to half size about the view's centre, in 1000 ms per cycle,
        // repeating Integer.MAX_VALUE times, so in practice it runs until `clearAnimation` is
        // called.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
        animationSet.addAnimation(scaleAnimation);
    }

    /**
     * 图片文件名称
     */
    public List<Map<String, Object>> getData() {
        String[] iconName = new String[]{getResources().getString(R.string.manual),
                getResources().getString(R.string.cloudy), getResources().getString(R.string.lighting),
                getResources().getString(R.string.sunrise), getResources().getString(R.string.timer),
                getResources().getString(R.string.more)};

        int[] icon = new int[]{R.mipmap.hand_1, R.mipmap.cloudy_1,
                R.mipmap.light_1, R.mipmap.sunrise_1,
                R.mipmap.timer_1, R.mipmap.setting_1};

        // Appends one map per icon with keys "image" and "text"; calling it again would add six
        // more entries to the same list, because nothing is cleared first.
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            data_list.add(map);
        }
        return data_list;
    }

    /**
     * Lets only the first connect failure dismiss the loading view and reset `reConnectTimes`;
     * later failures only log the counter.
     */
    private boolean isFirst = true;

    /**
     * 初始化Socket
     */
    public void initSocket() {
        // A new `RoverInterfaceUser` replaces any earlier one on the singleton, and the callbacks
        // below are attached to it before `initSocket` is called at the end of this method.
        RoverGlobal.getInstance().interfaceUser = new RoverInterfaceUser();
        RoverGlobal.getInstance().interfaceUser.setRoverInterface(new RoverInterface() {
            @Override
            public void connectHostSuccess() {
                // After a successful connect, four requests are posted on separate handlers at
                // 200, 350, 500 and 650 ms: switch/mode read, clock set, temperature read, then
                // name read. They are spaced 150 ms apart and go out in that order.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readOnoffData();
                    }
                }, 200);

                handler_temperature.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendSystemTime();
                    }
                }, 350);

                hander_readRunMode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readTemperatureData();
                    }
                }, 500);

                handler_readName.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Name request: bytes 4 and 5 are 0x1a, 0x3b, the same pair under which
                        // `receivedDataFromHost` parses the name reply.
                        byte[] bytes = {(byte) 0xc0,
                                0x0a,
                                0x11,
                                (byte) 0x01,
                                0x1a,
                                (byte) 0x3b,
                                0x00,
                                0x00,
                                0x00};
                        // The last slot stays 0 until it is overwritten with `getAddValue`,
                        // computed over the whole array and its length; every request frame in
                        // this class is finished the same way.
                        bytes[bytes.length - 1] = RoverGlobal.getInstance().getAddValue(bytes, bytes.length);
                        RoverGlobal.getInstance().connect.write(bytes);
                    }
                }, 650);

                // Success can be reported again after a reconnect; the loading view is dismissed
                // each time, but `showConnectStatusOnece` limits the toast to the first time.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingView();
                        if (showConnectStatusOnece) {
                            Toast.makeText(MainActivity.this, R.string.connect_successful, Toast.LENGTH_SHORT).show();
                        }
                        showConnectStatusOnece = false;
                    }
                });
            }

            @Override
            public void connectHostFailed() {
                // On the first failure the loading view is removed from the UI thread and the
                // shared reconnect counter is reset to 0.
                if (isFirst) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingView();
                        }
                    });
                    isFirst = false;
                    RoverGlobal.getInstance().reConnectTimes = 0;
                }
                System.out.println("rover reConnectTimes = " + RoverGlobal.getInstance().reConnectTimes);
            }

            @Override
            public void receivedDataFromHost(final byte[] buffer) {
                // A null buffer is ignored. Otherwise byte 4 selects the first-level case and byte
                // 5 the second-level case, and byte values not listed fall through without any
                // effect.
                if (buffer != null) {
                    System.out.println(" rover printf buffer:" + buffer);
                    byte comman1 = buffer[4];
                    byte comman2 = buffer[5];
                    switch (comman1) {
                        // Frames for other screens are passed on unchanged through
                        // `sendDataByBroadcast`, keyed by the action constant of the screen that
                        // handles them.
                        case 0x00:
                            sendDataByBroadcast(Constant.MORE_ACTION, buffer);
                            break;
                        case 0x0F:
                            sendDataByBroadcast(Constant.TIMER_ACTION, buffer);
                            break;
                        case 0x13:
                            switch (comman2) {
                                case 0x1C:
                                    sendDataByBroadcast(Constant.TIMER_ACTION, buffer);
                                    break;
                            }
                            break;
                        // Both 0x17 and 0x18 only show the same "setting successful" toast.
                        case 0x17:
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, R.string.setting_successful, Toast.LENGTH_SHORT).show();
                                }
                            });

                            break;
                        case 0x18:
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, R.string.setting_successful, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;

                        // 0x1A frames carry replies to reads; the pair 0x1A/0x13 answers
                        // `readOnoffData`, 0x1A/0x21 answers `readTemperatureData` and 0x1A/0x3B
                        // answers the name request.
                        case 0x1A:
                            switch (comman2) {
                                case 0x12:
                                    sendDataByBroadcast(Constant.TIMER_ACTION, buffer);
                                    break;
                                case 0x13:
                                    // Byte 8 drives the power switch icon and byte 9 selects which
                                    // icon's highlight pulses.
                                    byte value1 = buffer[8];
                                    byte value2 = buffer[9];
                                    if (value1 == 1) {
                                        flag = true;
                                    } else {
                                        flag = false;
                                    }
                                    // The posted task reads `flag` when it runs, so it shows the
                                    // switch state set just above.
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv_switches.setImageResource(flag ? R.mipmap.switch_image_open : R.mipmap.switch_image_close);
                                        }
                                    });

                                    // Byte 9 maps to a highlight by icon order: 0x16 to icon 1,
                                    // 0x17 to 2, 0x18 to 3, 0x34 to 4 and 0x0F to 5. Each case
                                    // shows that one view, hides the other five and moves the
                                    // animation onto it. Any other byte 9 value leaves the
                                    // highlights as they were.
                                    switch (value2) {
                                        case 0x34:
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    image_scale1.setVisibility(View.GONE);
                                                    image_scale2.setVisibility(View.GONE);
                                                    image_scale3.setVisibility(View.GONE);
                                                    image_scale4.setVisibility(View.VISIBLE);
                                                    image_scale5.setVisibility(View.GONE);
                                                    image_scale6.setVisibility(View.GONE);
                                                    image_scale4.startAnimation(animationSet);
                                                    image_scale2.clearAnimation();
                                                    image_scale3.clearAnimation();
                                                    image_scale1.clearAnimation();
                                                    image_scale5.clearAnimation();
                                                }
                                            });
                                            break;
                                        case 0x17:
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    image_scale1.setVisibility(View.GONE);
                                                    image_scale2.setVisibility(View.VISIBLE);
                                                    image_scale3.setVisibility(View.GONE);
                                                    image_scale4.setVisibility(View.GONE);
                                                    image_scale5.setVisibility(View.GONE);
                                                    image_scale6.setVisibility(View.GONE);
                                                    image_scale2.startAnimation(animationSet);
                                                    image_scale1.clearAnimation();
                                                    image_scale3.clearAnimation();
                                                    image_scale4.clearAnimation();
                                                    image_scale5.clearAnimation();
                                                }
                                            });
                                            break;
                                        case 0x18:
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    image_scale1.setVisibility(View.GONE);
                                                    image_scale2.setVisibility(View.GONE);
                                                    image_scale3.setVisibility(View.VISIBLE);
                                                    image_scale4.setVisibility(View.GONE);
                                                    image_scale5.setVisibility(View.GONE);
                                                    image_scale6.setVisibility(View.GONE);
                                                    image_scale3.startAnimation(animationSet);
                                                    image_scale2.clearAnimation();
                                                    image_scale1.clearAnimation();
                                                    image_scale4.clearAnimation();
                                                    image_scale5.clearAnimation();
                                                }
                                            });
                                            break;
                                        case 0x0F:
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    image_scale1.setVisibility(View.GONE);
                                                    image_scale2.setVisibility(View.GONE);
                                                    image_scale3.setVisibility(View.GONE);
                                                    image_scale4.setVisibility(View.GONE);
                                                    image_scale5.setVisibility(View.VISIBLE);
                                                    image_scale6.setVisibility(View.GONE);
                                                    image_scale5.startAnimation(animationSet);
                                                    image_scale2.clearAnimation();
                                                    image_scale3.clearAnimation();
                                                    image_scale4.clearAnimation();
                                                    image_scale1.clearAnimation();
                                                }
                                            });
                                            break;
                                        case 0x16:
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    image_scale1.setVisibility(View.VISIBLE);
                                                    image_scale2.setVisibility(View.GONE);
                                                    image_scale3.setVisibility(View.GONE);
                                                    image_scale4.setVisibility(View.GONE);
                                                    image_scale5.setVisibility(View.GONE);
                                                    image_scale6.setVisibility(View.GONE);
                                                    image_scale1.startAnimation(animationSet);
                                                    image_scale2.clearAnimation();
                                                    image_scale3.clearAnimation();
                                                    image_scale4.clearAnimation();
                                                    image_scale5.clearAnimation();
                                                }
                                            });
                                            break;
                                    }
                                    break;
                                case 0x16:
                                    sendDataByBroadcast(Constant.MANUAL_ACTION, buffer);
                                    break;
                                case 0x1F:
                                    sendDataByBroadcast(Constant.MORE_ACTION, buffer);
                                    break;
                                case 0x39:
                                    sendDataByBroadcast(Constant.CLOUDY_ACTION, buffer);
                                    break;
                                // The frame is broadcast to the More screen first, so it still
                                // gets the frame even when the length checks below stop the name
                                // update.
                                case 0x3B:
                                    sendDataByBroadcast(Constant.MORE_ACTION, buffer);
                                    // Byte 7 holds the name length and the name starts at byte 8,
                                    // so a frame shorter than 8 bytes has no length to read.
                                    if (buffer.length < 8) {
                                        break;
                                    }
                                    int nameLen = buffer[7];
                                    byte[] temp = new byte[200];
                                    // Byte 7 is signed, so a length above 127 becomes negative and
                                    // is rejected. The name must also fit the 200-byte buffer and
                                    // the frame. Example: length 5 needs a frame of at least 13
                                    // bytes, indices 8 to 12.
                                    if (nameLen < 0 || nameLen > temp.length || buffer.length < nameLen + 8) {
                                        break;
                                    }
                                    for (int i = 0; i < nameLen; i++) {
                                        temp[i] = buffer[i + 8];
                                    }
                                    // Decodes only the nameLen name bytes with the platform default
                                    // charset, so no trailing zero bytes come along, even for a
                                    // name of multi-byte characters. Example: nameLen 5 and bytes
                                    // "Tank1" give "Tank1".
                                    String tempStr = new String(temp, 0, nameLen);
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            textView_content.setText(tempStr);
                                        }
                                    });
                                    break;
                                case 0x38:
                                    sendDataByBroadcast(Constant.LIGHTLING_ACTION, buffer);
                                    break;
                                case 0x3A:
                                    sendDataByBroadcast(Constant.SUNRISE_ACTION, buffer);
                                    break;
                                case 0x21:
                                    // A byte 8 of -1 (all bits set) hides the temperature state
                                    // and sends no broadcast; any other value is broadcast and
                                    // marks the temperature as shown.
                                    byte value = buffer[8];
                                    if (value == 0xff || value == -1) {
                                        TEMPERATURE_STATUS = TEMPERATURE_GONE;
                                    } else {
                                        sendDataByBroadcast(Constant.TEMPERATURE_ACTION, buffer);
                                        TEMPERATURE_STATUS = TEMPERATURE_VISIBLE;
                                    }
                                    break;
                            }
                            break;
                        // Shows the name held in `RoverGlobal.deviceName` rather than reading a
                        // name from this frame.
                        case 0x23:
                            System.out.print("rover-->  修改名字成功");
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textView_content.setText(RoverGlobal.getInstance().deviceName);
                                }
                            });
                            break;
                        case 0x34:
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }
                }
            }
        });

        // Schedules a second `initSocket` call 2000 ms after the one made directly at the end of
        // this method.
        handler_temperature.postDelayed(new Runnable() {
            @Override
            public void run() {
                RoverGlobal.getInstance().initSocket();
            }
        }, 2000);
        // The socket listener only toggles `s_back` as a link status marker: visible with the
        // broken-link picture on disconnect, and invisible once connected.
        RoverGlobal.getInstance().setOnSocketListener(new RoverGlobal.onSocketListener() {
            @Override
            public void disconnect() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // `setCompoundDrawables` draws nothing without bounds, so the picture is
                        // given a 54-pixel square, from 1 to 55 on each axis.
                        Drawable dra = getResources().getDrawable(R.mipmap.break_pic);
                        dra.setBounds(1, 1, 55, 55);
                        s_back.setCompoundDrawables(dra, null, null, null);
                        s_back.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void connected() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        s_back.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        // Runs after both the interface callbacks and the socket listener are registered, so the
        // first connect result has handlers to reach.
        RoverGlobal.getInstance().initSocket();
    }

    /**
     * 发送广播
     *
     * @param action 动作
     */
    private void sendDataByBroadcast(final String action, final byte[] data) {
        // The manager is fetched on first use and kept for all later broadcasts.
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        }
        // The intent is built and sent on the UI thread. Any receiver registered with
        // `LocalBroadcastManager` for `action` gets the raw frame under "socket_data".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(action);
                Bundle bundle = new Bundle();
                bundle.putByteArray("socket_data", data);
                intent.putExtras(bundle);
                mLocalBroadcastManager.sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Grid positions 0 to 5 follow the order of `getData`, and each opens the same screen as
        // the matching icon layout in `onClick`.
        switch (i) {
            case 0:
                Intent manualIntent = new Intent(this, ManualActivity.class);
                startActivity(manualIntent);
                break;

            case 1:
                Intent cloudyIntent = new Intent(this, CloudyActivity.class);
                startActivity(cloudyIntent);
                break;

            case 2:
                Intent lightingIntent = new Intent(this, LightingActivity.class);
                startActivity(lightingIntent);
                break;

            case 3:
                Intent sunriseIntent = new Intent(this, SunriseActivity.class);
                startActivity(sunriseIntent);
                break;

            case 4:
                Intent timerIntent = new Intent(this, TimerActivity.class);
                // The start animation is suppressed, then `overridePendingTransition` supplies
                // `slide_in_left` for both the entering and the leaving screen.
                timerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(timerIntent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_in_left);
                break;

            case 5:
                Intent moreIntent = new Intent(this, MoreActivity.class);
                // Passes the temperature state from the latest 0x1A/0x21 reply, or
                // `TEMPERATURE_VISIBLE` if none has arrived yet.
                moreIntent.putExtra("temperature", TEMPERATURE_STATUS);
                startActivity(moreIntent);
                break;
        }
    }

    /**
     * Asks for confirmation before exiting; confirming finishes this activity and ends the whole
     * app process, while the negative button only closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_main_content);
        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.dialog_confirmation, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
                System.exit(10);   //退出进程，返回值为10
            }
        });
        builder.setNegativeButton(R.string.dialog_cannel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event (repeat count 0) opens the dialog, so holding the key does not
        // stack dialogs. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dialog();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_main_icon_layout_1:
                Intent manualIntent = new Intent(this, ManualActivity.class);
                startActivity(manualIntent);
                break;

            case R.id.home_main_icon_layout_2:
                Intent cloudyIntent = new Intent(this, CloudyActivity.class);
                startActivity(cloudyIntent);
                break;

            case R.id.home_main_icon_layout_3:
                Intent lightingIntent = new Intent(this, LightingActivity.class);
                startActivity(lightingIntent);
                break;

            case R.id.home_main_icon_layout_4:
                Intent sunriseIntent = new Intent(this, SunriseActivity.class);
                startActivity(sunriseIntent);
                break;

            case R.id.home_main_icon_layout_5:
                Intent timerIntent = new Intent(this, TimerActivity.class);
                timerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(timerIntent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_in_left);
                break;

            case R.id.home_main_icon_layout_6:
                Intent moreIntent = new Intent(this, MoreActivity.class);
                moreIntent.putExtra("temperature", TEMPERATURE_STATUS);
                startActivity(moreIntent);
                break;

            case R.id.iv_switches:
                // The icon and `flag` flip before the frame is built, so `onOff` receives the new
                // state: 1 when turning on, 0 when turning off.
                if (flag) {
                    iv_switches.setImageResource(R.mipmap.switch_image_close);
                    flag = false;
                } else {
                    iv_switches.setImageResource(R.mipmap.switch_image_open);
                    flag = true;
                }
                byte value1;
                if (flag) {
                    value1 = (byte) 1;
                } else {
                    value1 = 0;
                }
                onOff(value1);
                break;

            // The camera icon opens the popup, whose three entries route back here through their
            // own view ids.
            case R.id.iv_camera:
                showPopupWindow();
                break;
            case R.id.tv_main_popwindow_album:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 222 marks an album pick; `onActivityResult` takes the picture Uri
                // from the returned intent.
                startActivityForResult(intent, 222);
                mPopWindow.dismiss();
                break;
            case R.id.tv_main_popwindow_cannel:
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                break;
            case R.id.tv_main_popwindow_photo:
                try {
                    // Request code 111 marks a camera shot. The Uri is kept here because the
                    // result is read from `imageUri`, not from the returned intent. If an
                    // IOException is thrown, `imageUri` keeps its earlier value.
                    imageUri = TakePhotoUtils.takePhoto(this, 111);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mPopWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning early keeps the background and the saved "photoUri" unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        } else {
            // An album result carries its Uri in `data`; it is shown and then saved as a string so
            // that `initView` can restore it on the next launch.
            if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
                try {
                    imageUri = data.getData();
                    iv_background.setImageURI(imageUri);
                    setSP(this, "photoUri", imageUri + "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
                // A camera result reuses the Uri stored when the camera was launched.
                iv_background.setImageURI(imageUri);
                setSP(this, "photoUri", imageUri + "");
            }
        }
    }

    /**
     * Builds decode options for a bitmap file in two passes: a bounds-only decode first, then
     * settings for the real decode.
     */
    public static BitmapFactory.Options getOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With `inJustDecodeBounds` set, `decodeFile` reads only the image size into `options` and
        // returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // A sample size of 4 decodes every fourth pixel on each axis; for example, a 4000×3000
        // image decodes as 1000×750. `RGB_565` uses 2 bytes per pixel. The bounds flag is cleared
        // so that a later decode with these options returns pixels.
        options.inSampleSize = 4; // 1/4 原图
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Popuwindow选择图片
     */
    private void showPopupWindow() {
        // Each call inflates a new popup and rebinds its three entries to this activity.
        // `mPopWindow` always refers to the newest popup, which is the one the entry handlers
        // dismiss.
        View contentView = LayoutInflater.from(this).inflate(R.layout.main_photo_popwindow_layout, null);
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置各个控件的点击响应
        tv_main_popwindow_album = (TextView) contentView.findViewById(R.id.tv_main_popwindow_album);
        tv_main_popwindow_photo = (TextView) contentView.findViewById(R.id.tv_main_popwindow_photo);
        tv_main_popwindow_cannel = (TextView) contentView.findViewById(R.id.tv_main_popwindow_cannel);
        tv_main_popwindow_album.setOnClickListener(this);
        tv_main_popwindow_photo.setOnClickListener(this);
        tv_main_popwindow_cannel.setOnClickListener(this);
        // A separately inflated copy of `home_main` is passed as the parent for `showAtLocation`,
        // with the popup placed at the bottom.
        View rootview = LayoutInflater.from(this).inflate(R.layout.home_main, null);
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the power switch frame. Byte 7 is 1 and the single value byte at index 8 carries the
     * state. The frame is written only while `connectFlag` is true; otherwise nothing is sent,
     * even though the icon has already changed.
     */
    public void onOff(byte value1) {
        byte[] bytes = new byte[]{(byte) 0xc0,
                0x0a,
                0x11,
                (byte) 0x01,
                0x14,
                (byte) 0x00,
                0x00,
                (byte) 0x01,
                value1,
                0x00
        };
        bytes[bytes.length - 1] = RoverGlobal.getInstance().getAddValue(bytes, bytes.length);
        if (RoverGlobal.getInstance().connectFlag) {
            RoverGlobal.getInstance().connect.write(bytes);
        }
    }

    /**
     * Set true by every `onStop`, so `onStart` can tell a first start apart from a return from the
     * background.
     */
    private boolean isActiveFromForeground = false;

    @Override
    protected void onStart() {
        super.onStart();
        // First start while connected: re-reads the switch and mode. First start while not
        // connected: does nothing here, because `onCreate` has already started connecting.
        if (!isActiveFromForeground && RoverGlobal.getInstance().connectFlag) {
            readOnoffData();
            System.out.println("rover----> 读取开关和模式值");
        } else if (isActiveFromForeground && !RoverGlobal.getInstance().connectFlag) {
            // Back from the background and disconnected: shows the loading view, reconnects after
            // 450 ms, clears the flag and resets the reconnect counter.
            showLoadingView();
            /**从后台回来，Socket没有连接，从新开始连接*/
            handler_reconnect.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RoverGlobal.getInstance().initSocket();
                }
            }, 450);
            isActiveFromForeground = false;
            RoverGlobal.getInstance().reConnectTimes = 0;
            System.out.println("rover---->  从后台回来，如果Socket没有连接，从新开始连接");
        } else if (RoverGlobal.getInstance().connectFlag) {
            // Reached when connected in every other case, including a return from the background.
            // In that case `isActiveFromForeground` stays true until a later disconnected return
            // clears it.
            readOnoffData();
            System.out.println("rover----> 读取开关和模式值");
        }
        System.out.println("rover----> 当前的连接状态 == " + RoverGlobal.getInstance().connectFlag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActiveFromForeground = true;
        Log.d("123", ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
    }

    /**
     * Temperature read: bytes 4 and 5 are 0x1a, 0x21, matching the reply case that sets
     * `TEMPERATURE_STATUS`. The frame is sent only when `connectFlag` is true.
     */
    public void readTemperatureData() {
        byte[] bytes = new byte[]{(byte) 0xc0,
                0x0a,
                0x11,
                (byte) 0x01,
                0x1a,
                (byte) 0x21,
                0x00,
                0x00,
                0x00};
        bytes[bytes.length - 1] = RoverGlobal.getInstance().getAddValue(bytes, bytes.length);
        if (RoverGlobal.getInstance().connectFlag) {
            RoverGlobal.getInstance().connect.write(bytes);
        }
    }

    /**
     * Switch and mode read: bytes 4 and 5 are 0x1a, 0x13, matching the reply case that updates
     * `flag` and the highlights. The frame is sent only when `connectFlag` is true.
     */
    public void readOnoffData() {
        byte[] bytes = new byte[]{(byte) 0xc0,
                0x0a,
                0x11,
                (byte) 0x01,
                0x1a,
                (byte) 0x13,
                0x00,
                0x00,
                0x00
        };
        bytes[bytes.length - 1] = RoverGlobal.getInstance().getAddValue(bytes, bytes.length);
        if (RoverGlobal.getInstance().connectFlag) {
            RoverGlobal.getInstance().connect.write(bytes);
        }
    }

    /**
     * Sends the phone's local clock. Byte 7 holds 8, the number of bytes at indices 8 to 15 that
     * carry the clock, and the last byte is filled by `getAddValue`.
     */
    public void sendSystemTime() {
        byte[] bytes = new byte[]{
                (byte) 0xc0,
                0x0a,
                0x11,
                (byte) 0x01,
                0x20,
                (byte) 0x00,
                0x00,
                8,
                0x0,
                0x0,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00
        };
        Calendar c = Calendar.getInstance();
        // The year takes two bytes, high byte first: `>> 8` gives the upper byte and `% 256` the
        // lower one.
        bytes[8] = (byte) (c.get(Calendar.YEAR) >> 8);
        bytes[9] = (byte) (c.get(Calendar.YEAR) % 256);
        // `Calendar.MONTH` counts from 0, so adding 1 sends January as 1 and December as 12.
        bytes[10] = (byte) (c.get(Calendar.MONTH) + 1);
        bytes[11] = (byte) c.get(Calendar.DAY_OF_MONTH);
        bytes[12] = (byte) c.get(Calendar.HOUR_OF_DAY);
        bytes[13] = (byte) c.get(Calendar.MINUTE);
        bytes[14] = (byte) c.get(Calendar.SECOND);

        // `Calendar` numbers Sunday 1 through Saturday 7; the chain shifts this so Monday is 1 and
        // Sunday is 7. For example, Sunday (1) becomes 7 and Wednesday (4) becomes 3.
        int week = c.get(Calendar.DAY_OF_WEEK);
        if (1 == week) {
            week = 7;
        } else if (2 == week) {
            week = 1;
        } else if (3 == week) {
            week = 2;
        } else if (4 == week) {
            week = 3;
        } else if (5 == week) {
            week = 4;
        } else if (6 == week) {
            week = 5;
        } else if (7 == week) {
            week = 6;
        }
        bytes[15] = (byte) week;
        bytes[bytes.length - 1] = RoverGlobal.getInstance().getAddValue(bytes, bytes.length);
        if (RoverGlobal.getInstance().connectFlag) {
            RoverGlobal.getInstance().connect.write(bytes);
        }
    }
}
