/*
 * Holds one ChatBotMain row for the chat list: name, table id, picture, activity label, group flag
 * and color, set once in the constructor and read only through getters.
 */
package com.dallalix.fakechatbot;

class MsgsList   {

    private final String MsgrName;
    private int TableId;
    private String MsgPic;
    private String ActiveAgo;
    private int isGroup;
    private String chatColor;

    /**
     * Parameters follow the ChatBotMain column order, which MainFakeChatBot relies on when it
     * reads columns by index.
     */
    MsgsList(String msgName, int TableId, String MsgPic,  String Activeago, int isGroup, String chatColor) {
        this.MsgrName = msgName;
        this.TableId = TableId;
        this.MsgPic = MsgPic;
        this.ActiveAgo = Activeago;
        this.isGroup = isGroup;
        this.chatColor = chatColor;
    }

    public String getMsgrName() {
        return MsgrName;
    }


    public String getMsgPic() {

        return MsgPic;
    }

    public int getTableId() {

        return TableId;
    }

    public String getActiveAgo() {

        return ActiveAgo;
    }

    public int getIsGroup() {

        return isGroup;
    }

    public String getChatColor() {

        return chatColor;
    }

}
