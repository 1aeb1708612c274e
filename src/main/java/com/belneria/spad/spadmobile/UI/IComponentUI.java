package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belneria.spad.spadmobile.Database.RoomComponent;

/**
 * Room component widget. The implementations read the room component inside FillLayout, so
 * set it first.
 */
public interface IComponentUI {
    void FillLayout(Context context);
    LinearLayout getLayout();
    RoomComponent getRoomComponent();
    void setRoomComponent(RoomComponent roomComponent);
    Context getContext();
    void setContext(Context context);
    View getView();
    void setView(View view);

    //Gerekli bilgilerin güncellendiği metod
    void UpdateScreen();

}
