/*
 * Runs a foreground service that floats a control overlay above other apps and passes the user's
 * choices to a bound client through Messenger messages. onCreate reads the stored mode from
 * AndleKimObj. In "normal" mode it adds a draggable bar with a 0–20 SeekBar and an exit button. In
 * "touch" mode it adds a thin edge strip whose taps toggle between the stored min and max alpha,
 * and any other mode adds no window. IncomingHandler stores the client's reply Messenger, which
 * sendMessageToUI then uses for MSG_SET_INT_VALUE and MSG_QUIT; quit comes from the exit button or
 * from the notification broadcast that the receiver forwards.
 */
package com.pridalix.andlekim;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import com.pridalix.andlekim.manager.AndlekimManager;
import com.pridalix.andlekim.model.AndleKimObj;
import com.pridalix.andlekim.utils.Logger;

public class ServiceActivityTop extends Service {

    /**
     * Stored settings (mode, control size, gravities, alpha limits), loaded once in onCreate;
     * every later mode check reads this same object.
     */
    private AndleKimObj andleKimObj;

    private ImageView movebtn;
    private ImageView controlBg;
    private SeekBar sb;
    /**
     * Last integer received with MSG_SET_INT_VALUE; IncomingHandler is the only writer.
     */
    private int value = 1;
    private ImageView exitbtn;
    private WindowManager.LayoutParams params;
    private View view;
    RelativeLayout topLayout;

    /**
     * Message codes shared with the client: IncomingHandler handles 1 to 3, and sendMessageToUI
     * sends 3 and 4 back.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_INT_VALUE = 3;
    public static final int MSG_QUIT = 4;
    /**
     * Starts as this service's own Messenger so onBind can hand out its binder;
     * MSG_REGISTER_CLIENT replaces it with the client's reply Messenger, and sendMessageToUI sends
     * to whatever it holds, returning early when null.
     */
    Messenger mMessenger = new Messenger(new IncomingHandler());
    MainActivity mainActivity;
    ServiceActivity BottomService;
    private RelativeLayout controlLayout;
    LayoutInflater inflater;
    WindowManager wm;
    /**
     * Raw finger position and window position captured at ACTION_DOWN, used as the origin for drag
     * offsets.
     */
    private float touchX,touchY;
    private int viewX,viewY;
    /**
     * Latest SeekBar progress, from 0 to 20.
     */
    private int count;
    private RelativeLayout touchLayout;
    /**
     * Window layout used in touch mode while the display is rotated 90 or 270 degrees; params
     * covers rotation 0.
     */
    private WindowManager.LayoutParams params90;
    private final IBinder mBinder = new ServiceTopBinder();

    /**
     * Records which of the two touch-mode alpha levels was sent last; each tap on touchLayout
     * flips it.
     */
    boolean isMaxAlpha;
    // 전체 앱들의 명령을 받는 브로트트 리시버
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the quit action is acted on; it becomes MSG_QUIT to the client, the same path
            // the exit button takes, which lets the notification close the overlay.
            String action = intent.getAction();
            Logger.v("call action = " + action);
            if(action != null) {
                if( action.equals(Constants.ANDELKIM_BRODCAST_QUIT)){
                    sendMessageToUI(MSG_QUIT,0);
                }
            }

        }
    };

    /**
     * True once the current drag on movebtn has passed the 5-pixel jitter threshold.
     */
    private boolean isMove = false;

    /**
     * Expects MainActivity to exist already, since its instance is used without a null check. The
     * steps run in order: inflate, choose the visible layout by mode, size and add the window,
     * attach listeners, set the initial alpha, register the quit receiver, then go foreground.
     */
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        andleKimObj = AndlekimManager.getADKObj(getApplicationContext());
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mainActivity = MainActivity.getInstance();
        BottomService = mainActivity.getService();
        // Inflated with no parent because the view is attached directly to the WindowManager
        // below.
        view = inflater.inflate(R.layout.activity_servicetop,null);
        sb = (SeekBar) view.findViewById(R.id.seekBar);
        // Progress runs from 0 to 20; setMenuAlpha and the client both receive this raw step.
        sb.setMax(20);
        topLayout = (RelativeLayout) view.findViewById(R.id.topService);

        exitbtn = (ImageView) view.findViewById(R.id.exitbtn);
        movebtn = (ImageView) view.findViewById(R.id.movebtn);
        controlBg = (ImageView) view.findViewById(R.id.controlbg);
        touchLayout = (RelativeLayout) view.findViewById(R.id.touchlayout);
        controlLayout = (RelativeLayout) view.findViewById(R.id.controllayout);
        // The mode decides which inner layout shows; any mode other than "normal" or "touch" hides
        // both, and no window is added for it.
        if(andleKimObj.getCurrentMode().equals("normal")){
            controlLayout.setVisibility(View.VISIBLE);
            touchLayout.setVisibility(View.GONE);
        } else if(andleKimObj.getCurrentMode().equals("touch")) {
            controlLayout.setVisibility(View.GONE);
            touchLayout.setVisibility(View.VISIBLE);
        } else {
            controlLayout.setVisibility(View.GONE);
            touchLayout.setVisibility(View.GONE);
        }
        // 설정 가져와서 모드 별로 변경해야함.
        if(andleKimObj.getCurrentMode().equals("normal")){
            // Sizes are given in dp and converted to pixels for the current density; e.g. at
            // density 2.0, 188 dp becomes 376 px.
            if(andleKimObj.getControlSize().equals("small")){
                int controlWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 188f, getResources().getDisplayMetrics());
                int controlHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, getResources().getDisplayMetrics());
                controlLayout.setLayoutParams(new RelativeLayout.LayoutParams(controlWidth,controlHeight));
                int exitWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics());
                int exitHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics());
                exitbtn.setLayoutParams(new LinearLayout.LayoutParams(exitWidth,exitHeight));
                movebtn.setLayoutParams(new LinearLayout.LayoutParams(exitWidth,exitHeight));
                int sbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, getResources().getDisplayMetrics());
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, getResources().getDisplayMetrics());
                LinearLayout.LayoutParams sbParams = new LinearLayout.LayoutParams(sbWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
                sbParams.leftMargin = margin;
                sbParams.rightMargin = margin;
                sb.setLayoutParams(sbParams);
            } else if(andleKimObj.getControlSize().equals("middle")){
                int pramsWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 235f, getResources().getDisplayMetrics());
                int pramsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, getResources().getDisplayMetrics());
                controlLayout.setLayoutParams(new RelativeLayout.LayoutParams(pramsWidth,pramsHeight));
                int exitWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, getResources().getDisplayMetrics());
                int exitHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, getResources().getDisplayMetrics());
                exitbtn.setLayoutParams(new LinearLayout.LayoutParams(exitWidth,exitHeight));
                movebtn.setLayoutParams(new LinearLayout.LayoutParams(exitWidth,exitHeight));
                int sbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, getResources().getDisplayMetrics());
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());
                LinearLayout.LayoutParams sbParams = new LinearLayout.LayoutParams(sbWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
                sbParams.leftMargin = margin;
                sbParams.rightMargin = margin;
                sb.setLayoutParams(sbParams);
            } else {
                int pramsWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 282f, getResources().getDisplayMetrics());
                int pramsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, getResources().getDisplayMetrics());
                controlLayout.setLayoutParams(new RelativeLayout.LayoutParams(pramsWidth,pramsHeight));
                int exitWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getResources().getDisplayMetrics());
                int exitHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getResources().getDisplayMetrics());
                exitbtn.setLayoutParams(new LinearLayout.LayoutParams(exitWidth,exitHeight));
                movebtn.setLayoutParams(new LinearLayout.LayoutParams(exitWidth,exitHeight));
                int sbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, getResources().getDisplayMetrics());
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
                LinearLayout.LayoutParams sbParams = new LinearLayout.LayoutParams(sbWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
                sbParams.leftMargin = margin;
                sbParams.rightMargin = margin;
                sb.setLayoutParams(sbParams);
            }
            // TYPE_PHONE draws the bar above other apps. FLAG_NOT_FOCUSABLE leaves key input to
            // the app underneath, and FLAG_KEEP_SCREEN_ON keeps the display on while the bar is
            // shown.
            params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);

            wm = (WindowManager) getSystemService(WINDOW_SERVICE);

            // The drag handler and onDestroy both act on this same view and params pair.
            wm.addView(view,params);
        } else if(andleKimObj.getCurrentMode().equals("touch")){
            Point pt = new Point();
            // getRealSize includes the system bars, so the strip can span the full screen length;
            // older versions fall back to getSize.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
                ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(pt);
            else
                ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(pt);
            int x=pt.x;
            int y=pt.y;
            // The strip is one fifteenth of the width by half the height. E.g. a 1080x1920 screen
            // gives a 72x960 portrait strip, and the swapped landscape strip is 960x72. The sizes
            // come from the orientation at creation time.
            portWidth = x/15;
            portHeight = y;
            landWidth = y;
            landHeight = x/15;
            params = new WindowManager.LayoutParams(
                            portWidth,
                            portHeight/2,
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                            PixelFormat.TRANSLUCENT);
            params90 = new WindowManager.LayoutParams(
                            landWidth/2,
                            landHeight,
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                            PixelFormat.TRANSLUCENT);
            // Any gravity value other than "left" puts the strip on the right; portrait strips sit
            // at the top edge and landscape ones at the bottom.
            if(andleKimObj.getTouchPortGravity().equals("left")) {
                params.gravity = Gravity.LEFT|Gravity.TOP;
            } else {
                params.gravity = Gravity.RIGHT|Gravity.TOP;
            }
            if(andleKimObj.getTouchLandGravity().equals("left")){
                params90.gravity = Gravity.LEFT|Gravity.BOTTOM;
            } else {
                params90.gravity = Gravity.RIGHT|Gravity.BOTTOM;
            }
            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.addView(view,params);
        }

        // Each tap sends the other stored alpha divided by 5; e.g. a stored max of 80 sends 16.
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMaxAlpha){
                    sendMessageToUI(MSG_SET_INT_VALUE,andleKimObj.getTouchMinAlpha()/5);
                    isMaxAlpha = false;
                } else {
                    sendMessageToUI(MSG_SET_INT_VALUE,andleKimObj.getTouchMaxAlpha()/5);
                    isMaxAlpha = true;
                }
            }
        });


        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Every change, including setProgress calls made in code, is forwarded to the
                // client and also fades the bar itself.
                count = progress;
                sendMessageToUI(MSG_SET_INT_VALUE,count);
                setMenuAlpha(count);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(seekBar.getProgress()==0) {
                    sb.setProgress(0);
                }
            }
        });

        exitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageToUI(MSG_QUIT,0);
            }
        });

        // Drags the whole overlay window by adding the finger's offset since ACTION_DOWN to the
        // window position saved at that moment.
        movebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        isMove=false;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        viewX = params.x;
                        viewY = params.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isMove = true;
                        int x = (int)(event.getRawX()-touchX);
                        int y = (int)(event.getRawY()-touchY);
                        // Offsets under 5 px on both axes count as jitter and leave the window in
                        // place; e.g. a move of (3, -4) is ignored, while (6, 0) shifts the window
                        // by 6.
                        if(x > -5 && x < 5 && y> -5 && y< 5) {
                            isMove = false;
                            break;
                        }
                        params.x = viewX + x;
                        params.y = viewY + y;
                        wm.updateViewLayout(view,params);
                        break;
                    case MotionEvent.ACTION_UP:
                        if(!isMove) {

                        }
                        break;
                }
                // Returning true keeps the gesture's later MOVE and UP events coming to this
                // listener.
                return true;
            }

        });

        // Normal mode starts at step 6, which is at or below the fade threshold of 10, so the bar
        // stays fully opaque. setProgress also fires onProgressChanged, which sends 6 to whatever
        // Messenger mMessenger holds.
        if(andleKimObj.getCurrentMode().equals("normal")){
            setMenuAlpha(6);
            sb.setProgress(6);
        }

        // Start Receive Command Boradcast
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(Constants.ANDELKIM_BRODCAST_QUIT);
        // Registered here and unregistered in onDestroy; the notification's PendingIntent delivers
        // this action.
        registerReceiver(mIntentReceiver, commandFilter);

        // Makes the service foreground with the quit notification once the overlay and receiver
        // are in place.
        showNotification();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification.
        stopForeground(true);
        unregisterReceiver(mIntentReceiver);
        if(view !=null) {
            // Removal is skipped in "filter" mode; onCreate adds the window only in "normal" and
            // "touch" modes.
            if(!andleKimObj.getCurrentMode().equals("filter")){
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.removeView(view);
            }
            view = null;
        }
    }

    public class ServiceTopBinder extends Binder {
        ServiceActivityTop getService() {
            return ServiceActivityTop.this;
        }
    }

    /**
     * Clients reach the service only by sending messages to IncomingHandler through this binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when a client binds again.
        return true;
    }


    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mMessenger = msg.replyTo; //클라이언트로부터 메신져를 저장한다.
                    break;
                case MSG_UNREGISTER_CLIENT:
                    // From now on sendMessageToUI drops every message until another client
                    // registers.
                    mMessenger = null;
                    break;
                case MSG_SET_INT_VALUE:
                    value = msg.arg1;
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    /**
     * Fades the bar only above step 10, using alpha = 1 - (result - 2) / 20. E.g. step 11 gives
     * 0.55, step 12 gives 0.5 and step 20 gives 0.1, while steps 0 to 10 keep it at 1.0.
     */
    public void setMenuAlpha(int result) { //컨트롤 메뉴의 알파값 조절.
        if(result>10){
        controlBg.setAlpha(1-(float) (result-2)/20);
        exitbtn.setAlpha(1-(float) (result-2)/20);
        movebtn.setAlpha(1-(float) (result-2)/20);
        sb.setAlpha(1-(float) (result-2)/20);
        } else {
            controlBg.setAlpha(1.0f);
            exitbtn.setAlpha(1.0f);
            movebtn.setAlpha(1.0f);
            sb.setAlpha(1.0f);
        }
    }


    /**
     * Only MSG_SET_INT_VALUE and MSG_QUIT are sent, each carrying the value in arg1; other codes
     * are ignored. A RemoteException clears the Messenger, so later calls stop at the null check.
     */
    private void sendMessageToUI(int state, int intvaluetosend) { //Activity로 메신져 전송
        if (mMessenger == null) { //등록된 클라이언트가 없으면 보내지 않는다.
            return;
        }
        switch (state) {
            case MSG_SET_INT_VALUE:
                try {
                    mMessenger.send(Message.obtain(null, MSG_SET_INT_VALUE, intvaluetosend, 0));
                } catch (RemoteException e) {
                    mMessenger = null; //액티비티가 종료될 경우 메신져를 Null로 한다.
                }
                break;
            case MSG_QUIT:
                try {
                    mMessenger.send(Message.obtain(null, MSG_QUIT, intvaluetosend, 0));

                } catch (RemoteException e) {
                    mMessenger = null; //액티비티가 종료될 경우 메신져를 Null로 한다.
                }

                break;
            default:
                break;
        }
    }

    /**
     * Only touch mode reacts. Rotation 0 restores the portrait strip, and 90 or 270 apply the
     * landscape one; rotation 180 keeps whichever layout is current.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(andleKimObj.getCurrentMode().equals("touch")){
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                case Configuration.ORIENTATION_PORTRAIT:
                    switch (getCurrentRotation()) {
                        case Surface.ROTATION_0:
                            wm.updateViewLayout(view, params);
                            break;
                        case Surface.ROTATION_90:
                            wm.updateViewLayout(view, params90);
                            break;
                        case Surface.ROTATION_270:
                            wm.updateViewLayout(view, params90);
                            break;

                    }
                    break;
            }
        }
    }

    /**
     * Looks up the default display's rotation fresh on each call instead of using the wm field.
     */
    public int getCurrentRotation() {
        WindowManager wm = (WindowManager)
                getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getRotation();
    }

    /**
     * Set only in touch mode by onCreate; both orientation layouts are derived from them.
     */
    int portWidth,landWidth,portHeight,landHeight; //화면 크기를 구하는 변수들.
    private void showNotification() {
        //RemoteView를 이용하여 Notification의 상세한 뷰 설정을 customize 할 수 있다.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_view);

        // Tapping the notification broadcasts the quit action, which mIntentReceiver forwards as
        // MSG_QUIT; request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        Intent intentExit = new Intent(Constants.ANDELKIM_BRODCAST_QUIT);
        PendingIntent pendingIntentExit = PendingIntent.getBroadcast(this, 1,intentExit,PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_layout, pendingIntentExit);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.noti_icon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.text_andlekim_exit_desc))
                .setContentIntent(pendingIntentExit)
                .setShowWhen(false);

        Notification noti = builder.build();

        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the service runs.
        noti.flags |= Notification.FLAG_ONGOING_EVENT;

        startForeground(Constants.ANDLEKIM_NOTIFICATION_ID, noti);

    }
}
