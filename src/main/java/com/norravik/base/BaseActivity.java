/*
 * Base activity that tints the status bar and gives subclasses shortcuts for views, launches,
 * toasts and one private SharedPreferences file named by Constant.APPNAME. It also owns a
 * KProgressHUD spinner, which showLoadingView opens and which closes through a Handler after 1500
 * ms or through a Timer after 500 ms in closedLoadingView. onDestroy clears both so neither fires
 * later.
 */
package com.norravik.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.norravik.R;
import com.norravik.util.Constant;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends Activity {



    /**
     * Created with the activity, so it posts its dismissals to the looper of the thread that built
     * the activity.
     */
    private Handler handler_disMissLoadingView = new Handler();

    /**
     * Null until the first showLoadingView call builds it, then reused; dismissLoadingView checks
     * for null.
     */
    protected KProgressHUD mLoadingDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag needs API 23, so older devices keep the theme's bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_white)); //Set status bar color
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//Set icons with colors
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The cast is unchecked, so asking for the wrong view type throws ClassCastException where the
     * result is assigned, not here.
     */
    protected <view extends View> view getViewById(int viewId) {
        return (view) findViewById(viewId);
    }


    /**
     * isFinish is unboxed, so null throws NullPointerException; when true the current activity
     * finishes right after the new one starts.
     */
    protected void startActivityByIntent(Context context, Class<?> cls, Boolean isFinish) {
        Intent intent = new Intent(context,cls);
        startActivity(intent);
        if (isFinish){
            finish();
        }
    }

    protected void showShortToastByString(Context context, String text){
        Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
    }

    protected void showLongToastByString(Context context, String text){
        Toast.makeText(context,text,Toast.LENGTH_LONG).show();
    }

    /**
     * All setSP and getSP overloads share one private file, so a key must be read with the type it
     * was written with; apply saves in the background.
     */
    protected void setSP(Context context, String key, int value){
        SharedPreferences.Editor et = context.getSharedPreferences(Constant.APPNAME, Context.MODE_PRIVATE).edit();
        et.putInt(key, value);
        et.apply();
    }

    protected void setSP(Context context, String key, String value){
        SharedPreferences.Editor et = context.getSharedPreferences(Constant.APPNAME, Context.MODE_PRIVATE).edit();
        et.putString(key, value);
        et.apply();
    }

    protected void setSP(Context context, String key, Boolean value) {
        SharedPreferences.Editor et = context.getSharedPreferences(Constant.APPNAME, Context.MODE_PRIVATE).edit();
        et.putBoolean(key, value);
        et.apply();
    }

    protected int getSP(Context context, String key , int defaultValue ){
        SharedPreferences sp = context.getSharedPreferences(Constant.APPNAME,Context.MODE_PRIVATE);
        return sp.getInt(key , defaultValue);
    }

    protected String getSP(Context context, String key , String defaultValue ){
        SharedPreferences sp = context.getSharedPreferences(Constant.APPNAME,Context.MODE_PRIVATE);
        return sp.getString(key , defaultValue);
    }

    protected boolean getSP(Context context, String key , Boolean defaultValue ){
        SharedPreferences sp = context.getSharedPreferences(Constant.APPNAME,Context.MODE_PRIVATE);
        return sp.getBoolean(key , defaultValue);
    }

    /**
     * Each call posts its own dismissal. With two calls 1000 ms apart, the overlay closes 1500 ms
     * after the first, so 500 ms after the second.
     */
    public void showLoadingView() {
        if (mLoadingDialog == null) {
            mLoadingDialog = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setDimAmount(0.5f)
                    .setMaxProgress(100);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }

        handler_disMissLoadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
            }
        },1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dismiss still pending would reach the overlay of a window that is gone.
        handler_disMissLoadingView.removeCallbacksAndMessages(null);
        stopTimer();
    }

    public void dismissLoadingView() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Held so that stopTimer can cancel it from closedLoadingView, from the task itself or from
     * onDestroy.
     */
    Timer timer;
    /**
     * Dismisses the loading view after a short delay, then stops the timer
     */
    public void closedLoadingView() {
        // Each call cancels the timer of an earlier call and replaces it. The task cancels the
        // timer on its first run at 500 ms, so the 500 ms period never repeats.
        stopTimer();
        timer = new Timer();

        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                BaseActivity.this.dismissLoadingView();
                stopTimer();
            }
        },500,500);
    }

    private void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

}
