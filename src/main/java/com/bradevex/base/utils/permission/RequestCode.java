package com.bradevex.base.utils.permission;

public interface RequestCode {
    //phone READ_PHONE_STATE
    int PHONE = 0x00;
    //Location
    int LOCATION = 0x01;
    //摄像头
    int CAMERA = 0x02;
    //AUDIO
    int AUDIO = 0x04;
    //READ_EXTERNAL_STORAGE,WRITE_EXTERNAL_STORAGE(存储)
    int EXTERNAL = 0x08;
    //REST or more
    int MORE = 0x10;
    /**
     * Equals 0x11, i.e. 17, so it stays distinct from the other codes.
     */
    int READ_CONTACTS = MORE+1;
}
