/*
 * Holds one gallery album row: its name, the path of a picture from it used as cover, and its
 * picture count as text. It reports the album view type.
 */
package com.dallalix.fakechatbot;

class AddAlbums implements MsgType {

    private String AlbumName;
    private String FirstPic;
    private String AlbumSize;


    AddAlbums(String AlbumName,String FirstPic, String AlbumSize) {
        this.AlbumName=AlbumName;
        this.FirstPic = FirstPic;
        this.AlbumSize=AlbumSize;
    }

    public String getAlbumName() {
        return AlbumName;
    }

    public String getFirstPic() {
        return FirstPic;
    }

    public String getAlbumSize() {
        return AlbumSize;
    }

    @Override
    public int getMsgType() {
        return Type_Galbums;
    }
}
