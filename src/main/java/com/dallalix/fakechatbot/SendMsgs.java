package com.dallalix.fakechatbot;

class SendMsgs implements MsgType  {

    private final String SendMsgs;

    SendMsgs(String msgs) {
        this.SendMsgs = msgs;
    }

    @Override
    public int getMsgType() {
        return TYPE_Send;
    }

    public String getSendMsgs() {
        return SendMsgs;
    }
}
