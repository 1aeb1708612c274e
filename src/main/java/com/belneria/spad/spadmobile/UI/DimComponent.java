/*
 * Drives a dimmer from a 0..100 SeekBar bound to a RoomComponent. The component's value is either
 * a 0..255 level or, when its second group address holds "min;max", a value inside that range.
 * FillLayout builds the bar, UpdateScreen copies the stored value onto the bar and header, and
 * releasing the bar converts progress back, stores it and sends it. It sends either as a KNX
 * telegram over MQTT or as a smart-home function through SPadMobile, while a wait dialog stays up
 * until MessageReceived handles the reply. setRoomComponent must be called before any of these,
 * since all of them read the component.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

public class DimComponent implements SeekBar.OnSeekBarChangeListener, IComponentUI, IMessageListener {
    /**
     * Wrapper built by FillLayout and handed out by getLayout; it holds only the seek bar.
     */
    LinearLayout        layout;
    private SeekBar     seekBar;
    private RoomComponent roomComponent;
    private TextView    textViewHeader;
    private Context     context;
    private int previusValue = 0;
    private static final String TAG = "SPM_DimComponent";
    /**
     * Linear rescale using long arithmetic, so the division truncates: map(33,0,100,10,60) =
     * 33*50/100 + 10 = 16 + 10 = 26; in_max equal to in_min throws ArithmeticException.
     */
    public long map(long x, long in_min, long in_max, long out_min, long out_max)  {
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }
    public DimComponent()
    {

    }
    /**
     * Pushes the component value into the 0..100 seek bar. With a "min;max" filter, the seek bar
     * shows the raw value as a percentage of that range. Otherwise the value is on a 0..255 scale: 255 shows as
     * 100, and 128 shows as 50.2, which rounds to 50.
     */
    public void UpdateScreen()
    {
        // The seek bar is null until FillLayout has run, so only the header is refreshed before
        // that.
        if(getView() !=null) {
                if(isIsdimFilter())
                {
                    // With filter "20;80", a value of 50 gives 50 and a value of 10 gives -16.7,
                    // which the branch below clamps to 0.
                    double buradegeri = getCalculateValue((int) getRoomComponent().getValue());
                    // Out-of-range results are clamped on the seek bar; the component keeps its
                    // raw value.
                    if(buradegeri < 0)
                    {
                        ((SeekBar)getView()).setProgress(0);
                    }
                    else
                    if(buradegeri > 100)
                    {

                        ((SeekBar)getView()).setProgress(100);
                    }
                    else
                    {
                        ((SeekBar)getView()).setProgress((int)Math.round(buradegeri));
                    }
                }
                else
                    ((SeekBar)getView()).setProgress((int) Math.round(getRoomComponent().getValue() / 2.55));
                ((SeekBar)getView()).setOnSeekBarChangeListener(null);
                ((SeekBar)getView()).setOnSeekBarChangeListener(this);
            }
            // Posted to the activity's UI thread; the header reads as the component name followed
            // by the current progress, e.g. "(%50)".
            ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    if (textViewHeader != null)
                        textViewHeader.setText(roomComponent.getName() + " (%" + seekBar.getProgress() + ")");
                }
            });
    }
    /**
     * Min and max are parsed from the second group address on every call; a non-numeric part
     * throws NumberFormatException and a string without a part after ';' throws
     * ArrayIndexOutOfBoundsException.
     */
    public double getCalculateValue(int value)
    {
        // percentage of the value inside the "min;max" range of secondgroupaddress
        int min = Integer.parseInt(getRoomComponent().getSecondgroupaddress().split(";")[0]);
        // Max minus min is computed as an int, then widened; for "20;80" this is 60.
        double range = (Integer.parseInt(getRoomComponent().getSecondgroupaddress().split(";")[1]) - min);
        double offset = (value-min);
        // For a range of 60, one percent is 0.6, so an offset of 30 returns 30 / 0.6 = 50.
        double onePercent = range / 100.f;
        return offset / onePercent;
    }
    /**
     * True only when the second group address is non-blank and contains ';'; anything else selects
     * the 0..255 scale.
     */
    public boolean isIsdimFilter() {
        if(getRoomComponent().getSecondgroupaddress().trim().isEmpty())
            return false;
        if(getRoomComponent().getSecondgroupaddress().contains(";"))
            return true;
        return false;
    }

    /**
     * Optional; while no header is set, the header text updates are skipped.
     */
    public void SetTextViewHeader(TextView textView)
    {
        this.textViewHeader = textView;
    }



    /**
     * Uses the context argument for the widgets; the context field is left unchanged.
     */
    @Override
    public void FillLayout(Context context)
    {
        this.layout = new LinearLayout(context);
        this.layout.setGravity(Gravity.CENTER);

        this.seekBar = new SeekBar(context, null);

        this.seekBar.setMax(100);

        // SeekBar clamps any progress above its max, so a stored level over 100 shows as 100 until
        // UpdateScreen rescales it.
        this.seekBar.setProgress((int) this.getRoomComponent().getValue());

        // Katzchen mode swaps in the elite thumb and progress drawables.
        if(SPadMobile.isKatzchenMode)
        {
            this.seekBar.setThumb(context.getResources().getDrawable(R.drawable.seekbar_thumb_elite));
        }
        else
        {
            this.seekBar.setThumb(context.getResources().getDrawable(R.drawable.seekbar_thumb));
        }
        this.seekBar.getThumb().setDither(true);



        if(SPadMobile.isKatzchenMode)
        {
            this.seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_progress_elite));
        }
        else
        {
            this.seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_progress));
        }
        this.seekBar.getProgressDrawable().setDither(true);

        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setIndeterminate(false);
        this.layout.addView(this.seekBar);

        // getLayoutParams is only filled in once the bar has been added to the LinearLayout, which
        // is why addView comes first and the cast to LinearLayout.LayoutParams holds.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)
                this.seekBar.getLayoutParams();
        llp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Margins in LayoutParams are in pixels.
        llp.leftMargin=15;
        llp.rightMargin=15;
        llp.topMargin=8;
        llp.bottomMargin=10;
        this.seekBar.setLayoutParams(llp);

        this.setView(this.seekBar);
    }


    public LinearLayout getLayout()
    {
        return this.layout;
    }
    public View getView()
    {
        return this.seekBar;
    }
    /**
     * Any view that is not a SeekBar throws ClassCastException here.
     */
    public void setView(View view)
    {
        this.seekBar = (SeekBar)view;
    }
    public RoomComponent getRoomComponent()
    {
        return this.roomComponent;
    }
    public void setRoomComponent(RoomComponent roomComponent)
    {
        this.roomComponent = roomComponent;
    }
    public Context getContext()
    {
        return this.context;
    }
    public void setContext(Context context)
    {
        this.context = context;
    }


    /**
     * Nothing is sent while dragging; the value goes out only when the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        previusValue = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(isIsdimFilter())
        {
            //first2group;last2group,
            String[] str = getRoomComponent().getSecondgroupaddress().split(";");
            // With filter "10;60" and progress 33, map stores 26.
            getRoomComponent().setValue(map(seekBar.getProgress(),0,100,Integer.valueOf(str[0]),Integer.valueOf(str[1])));
        }
        else
        {
            // Progress 50 gives 127.5, which rounds to 128; progress 100 gives 255.
            getRoomComponent().setValue(Math.round((seekBar.getProgress()*2.55)));

        }
        seekBar.refreshDrawableState();
        Log.i("SPM_DimComponent", "onStopTrackingTouch()->ShowCustomProgressDialog()");
        // The wait dialog opened here is closed by MessageReceived on a timeout or on a reply.
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);
        // In IP KNX controller mode, the value goes as data type 2 to the component's group
        // address inside a telegram published over MQTT.
        if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
            KNX_Data data = new KNX_Data();
            data.setDataType(2);
            data.setTarget(getRoomComponent().getGroupaddress());
            data.setData(getRoomComponent().getValue());
            CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(data, false).toByteArray());
        }
        else {
            // This DimComponent is passed as the listener, and the stored component value is
            // updated after the send.
            SPadMobile.getInstance().SendSmartHomeFunction(0, getRoomComponent().getId(), getRoomComponent().getValue(), this);
            SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());
        }
        if(textViewHeader != null)
            textViewHeader.setText(roomComponent.getName()+" (%"+seekBar.getProgress()+")");

    }

    /**
     * On a timeout or an "Ok" reply, the dialog is hidden; "MobileUsageNotEnabled" also shows a
     * toast; any other reply leaves the dialog open.
     */
    @Override
    public void MessageReceived(Message message) {
        try{
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand()+")");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(message.getCommand().getCommand().equals("ResponseTimeout"))
        {
            ExtendedActionBarActivity.getInstance().HideProgressDialog();
        }
        else if(message.getCommand().getCommand().equals("ResponseSmartHomeFunction"))
        {
            if(message.getCommand().getValue().equals("Ok")) {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
            }
            else if(message.getCommand().getValue().equals("MobileUsageNotEnabled")) {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
                ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));

            }
        }
    }
}
