/*
 * Wraps one image file path for the gallery grid and reports the single-picture view type.
 */
package com.dallalix.fakechatbot;

class AddPictures implements MsgType {

    private String ListPic;

    AddPictures(String ListPic) {
        this.ListPic=ListPic;

    }


    public String getPictures() {
        return ListPic;
    }

    @Override
    public int getMsgType() {
        return Type_Gpics;
    }
}
