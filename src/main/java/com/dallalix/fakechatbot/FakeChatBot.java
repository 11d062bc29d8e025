/*
 * Runs one chat screen where the user types messages and stored replies come back, with each chat
 * kept in a local SQLite database. onCreate wires the views and, when launched with extras, reads
 * the chat's name, picture, table id and colour, then loads rows from table Tbl<id> into
 * mRecyclerViewItems, the one list that MyAdapter draws by message type. Sending writes the text
 * to that table and calls recvMsgBtn, which looks the text up in TChatBot1 and schedules each
 * reply part on the Handler as a typing row followed by a received row. The inProgress flag and
 * the pendingRunnables queue make reply parts play one after another. Edits, deletes, picture
 * changes and settings changes come back through onActivityResult or popup menus and update both
 * the table and the list, sometimes showing an interstitial ad counted by adCount.
 */
package com.dallalix.fakechatbot;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Delete and edit map an adapter position to the row at the same position in "Select rowid from
 * Tbl<id>". So the list and the table must keep the same order, and typing rows exist only in the
 * list, never in the table.
 */
public class FakeChatBot extends AppCompatActivity {

    /**
     * The only data source for the adapter. It holds SendMsgs, ReceiveMsgs and TypingMsg items,
     * and each item reports its view type through getMsgType.
     */
    private List<MsgType> mRecyclerViewItems = new ArrayList<>();
    private Toolbar toolbar2;
    private RecyclerView recyclerView;
    private EditText sendText;
    private ImageView sendBtn,sendLike,ImgBtn,plusBtn,sendEmojis;
    private TextView Nametext,activeAgo,permText;
    private RecyclerView.Adapter mAdapter;
    /**
     * MsgName, MsgUri and Activeago come from the launching intent or the settings result.
     * selectedClr holds a colour key that selectColor turns into newColor; c0 and any other key
     * outside c1 to c15 leave newColor unchanged.
     */
    private String MsgName,MsgUri,Activeago ="" ,selectedClr = "c0";
    /**
     * TblID names both the per-chat table Tbl<TblID> and this chat's row in ChatBotMain. newColor
     * is a colour resource id, not a colour value, so every use resolves it through
     * ContextCompat.getColor.
     */
    private int TblID,newColor =R.color.c1;
    private RequestOptions requestOptions = new RequestOptions();
    /**
     * Created with the activity on the main thread, so every reply step it runs changes the list
     * and adapter on the UI thread.
     */
    private Handler handler = new Handler();
    private LinearLayout chatHideLayout;
    /**
     * Holds the delay computed for the most recent reply part. It is copied into aDelay before
     * each runnable is built, because the next loop pass overwrites it.
     */
    private long dly = 4000;
    private InterstitialAd mInterstitialAd;
    /**
     * True while a reply part is showing or waiting on the handler. While it is set, new parts go
     * to pendingRunnables instead of being posted at once.
     */
    private Boolean inProgress = false;
    /**
     * Starts as the second column of the ChatLang row and can later be set from the TeachmeNotify
     * result. While it is null, a message with no match opens TeachmeNotify.
     */
    private String Teachnotify = null;
    /**
     * First-in, first-out queue of reply parts waiting behind the current one. Entry 0 is posted
     * when the current part's received row has been added.
     */
    private ArrayList<PendingRs> pendingRunnables = new ArrayList<>();
    /**
     * Counts sends, edits, deletes and unshown ad chances since the last interstitial. remove and
     * editMsg show the ad only once this exceeds 4, while setPrifilePic and the settings result
     * show it whenever one is loaded.
     */
    private int adCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_chat_bot);


        recyclerView = findViewById(R.id.FakeChatRecyclerView);
        sendText = findViewById(R.id.sendText);
        sendBtn = findViewById(R.id.sendBtn);
        sendLike = findViewById(R.id.sendLike);
        plusBtn = findViewById(R.id.plusBtn);
        Nametext = findViewById(R.id.NameTxt);
        activeAgo = findViewById(R.id.activeAgo);
        ImgBtn = findViewById(R.id.imageButton);
        sendEmojis = findViewById(R.id.sendEmojiBtn);
        ImageView blockBtn = findViewById(R.id.BlockBtn);
        chatHideLayout = findViewById(R.id.chatHideLayout);
        toolbar2 = findViewById(R.id.toolbar2);
        permText = findViewById(R.id.permText);


        // Called here to ask for storage access as soon as the screen opens; the returned value is
        // ignored. A denial is handled in onRequestPermissionsResult, which may show permText.
        checkPermission();

        requestOptions = requestOptions.transform(new RoundedCorners(50));

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the RecyclerView's bottom edge moves, for example when its height shrinks,
                // the last fully visible message is scrolled back into view so the visible end of
                // the chat stays in place.
                int position = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                if (bottom != oldBottom){
                    recyclerView.scrollToPosition(position);
                }
            }
        });

        permText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's page in the system settings. Request code 7 makes
                // onActivityResult check the storage permission again when the user returns.
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(i,7);
            }
        });

        Nametext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens NameSet with only the current name. A result with code 5 brings back the
                // name, status text and colour.
                Intent intent = new Intent(FakeChatBot.this,NameSet.class);
                intent.putExtra("EnterName",MsgName);
                startActivityForResult(intent,5);
            }
        });


        sendText.addTextChangedListener(new TextWatcher() {
            String previousText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text swaps the like icon for the send button and hides chatHideLayout. At
                // length 0 the like icon and layout return, which also happens when sendMsgBtn
                // clears the field.
                if (s.length() == 0){
                    chatHideLayout.setVisibility(LinearLayout.VISIBLE);
                    sendLike.setVisibility(ImageView.VISIBLE);
                    sendBtn.setVisibility(ImageView.INVISIBLE);
                }else{
                    chatHideLayout.setVisibility(LinearLayout.GONE);
                    sendLike.setVisibility(ImageView.INVISIBLE);
                    sendBtn.setVisibility(ImageView.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(FakeChatBot.this,v);
                popupMenu.getMenuInflater().inflate(R.menu.block_menu,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their displayed titles, so these strings must equal
                        // the titles defined in block_menu exactly.
                        if (item.getTitle().equals("Chat Settings")){
                            Intent intent = new Intent(FakeChatBot.this,NameSet.class);
                            intent.putExtra("EnterName",MsgName);
                            intent.putExtra("TblID",TblID);
                            intent.putExtra("gPic",MsgUri);
                            startActivityForResult(intent,5);
                        }else if (item.getTitle().equals("Change Picture")){
                            // Reuses the picture button's listener, so the same permission check
                            // applies before the gallery opens.
                            ImgBtn.performClick();
                        }else if (item.getTitle().equals("Teach ChatBot")){
                            Intent intent = new Intent(FakeChatBot.this, TrainChatBot.class);
                            startActivity(intent);
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });


        ImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Gallery only when storage access is already granted. Otherwise
                // checkPermission starts the request, and nothing opens until the user taps again
                // after granting.
                if (checkPermission()){
                    Intent intent = new Intent(FakeChatBot.this, Gallery.class);
                    startActivityForResult(intent,3);
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMsgBtn();
            }
        });


        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Without extras, none of the chat data loads and the list stays empty. With extras, the
        // name, status, table and colour all come from the launching screen.
        if(getIntent().getExtras() != null){
            MsgName = getIntent().getStringExtra("Name");
            Activeago = getIntent().getStringExtra("ActiveAgo");
            // A missing TableId falls back to table 1.
            TblID = getIntent().getIntExtra("TableId",1);
            MsgUri = getIntent().getStringExtra("Uri");
            selectedClr = getIntent().getStringExtra("ChatColor");
            selectColor();

            Glide.with(FakeChatBot.this).load(MsgUri)
                    .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(ImgBtn);

            SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
            // Only the first ChatLang row is read. Column 0 fills the status line in place of the
            // ActiveAgo extra, and column 1 becomes Teachnotify, while the extra still decides the
            // online dot in message rows.
            Cursor c = sqLiteDatabase.rawQuery("Select * from ChatLang", null);

            c.moveToFirst();

            Nametext.setText(MsgName);
            activeAgo.setText(c.getString(0));
            Teachnotify = c.getString(1);
            c.close();
            sqLiteDatabase.close();
            // Loaded before the adapter is created, so the first layout already holds every stored
            // message.
            getData();
        }
        mAdapter =new MyAdapter();
        recyclerView.setAdapter(mAdapter);
        // Opens the list at the newest message.
        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1 );

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Loads a fresh ad after each one closes, so later isLoaded checks can find one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

    }


    /**
     * Creates this chat's table if it is new, then appends every stored row to mRecyclerViewItems
     * in query order. Rows whose MsgType is neither send nor receive are skipped.
     */
    private void getData(){
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Tbl"+TblID+"(SendMsgs String,MsgType INT);");
        Cursor c = sqLiteDatabase.rawQuery("Select * from Tbl"+TblID, null);

        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        c.moveToFirst();

        while (!c.isAfterLast()) {

            if (c.getInt(1) == MsgType.TYPE_Send){
                SendMsgs sndmsg = new SendMsgs(c.getString(0));
                mRecyclerViewItems.add(sndmsg);
            }else if (c.getInt(1) == MsgType.TYPE_Receive){
                ReceiveMsgs recmsg = new ReceiveMsgs(c.getString(0));
                mRecyclerViewItems.add(recmsg);
            }

            c.moveToNext();
        }
        c.close();
        sqLiteDatabase.close();
    }

    /**
     * Shows the new picture, saves it as MsgPic in ChatBotMain for this chat, and redraws every
     * row, because sent, received and typing rows all draw MsgUri. Skipping both Glide caches
     * makes the image load from picUri each time.
     */
    private void setPrifilePic(String picUri){
        Glide.with(this).load(picUri)
                .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .into(ImgBtn);
        MsgUri = picUri;

        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("MsgPic",picUri);
        sqLiteDatabase.update("ChatBotMain", contentValues,"TableID="+TblID,null);
        sqLiteDatabase.close();

        mAdapter.notifyDataSetChanged();

        // Unlike remove and editMsg, this shows the ad whenever one is loaded, whatever adCount
        // is.
        if (mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            adCount = 0;
        }else{
            adCount++;
        }
    }

    /**
     * Takes a View so the layout can bind it as an onClick handler; it closes the chat.
     */
    public void bkBtn(View view) {
        finish();
    }

    public void onVideoCall(View view) {

    }

    public void voiceCall(View view) {

    }

    /**
     * Draws mRecyclerViewItems with one layout per message type and picks each bubble's shape from
     * the types of the items before and after it.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Removes the item only when position is in range. Each removal counts one action toward
         * the interstitial, which is shown only after more than four.
         */
        void remove(int position) {
            if (mRecyclerViewItems.size() > (position)) {
                mRecyclerViewItems.remove(position);
                notifyItemRemoved(position);

                if (mInterstitialAd.isLoaded() && (adCount > 4)){
                    mInterstitialAd.show();
                    adCount = 0;
                }else{
                    adCount++;
                }
            }
        }

        int getMsgType(int position){
            return mRecyclerViewItems.get(position).getMsgType();
        }

        /**
         * The view type is the message type itself, so onCreateViewHolder and ViewHolder both
         * switch on the same MsgType constants.
         */
        @Override
        public int getItemViewType(int position) {
            return mRecyclerViewItems.get(position).getMsgType();
        }

        @Override
        @NonNull
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                       int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v;
            switch (viewType){
                case MsgType.TYPE_Send:
                    v = inflater.inflate(R.layout.chat_list_send, parent, false);
                    return new MyAdapter.ViewHolder(v,viewType);
                case MsgType.TYPE_Receive:
                    v = inflater.inflate(R.layout.chat_list_recieved, parent, false);
                    return new MyAdapter.ViewHolder(v,viewType);
                case MsgType.TYPE_Typing:
                    v = inflater.inflate(R.layout.chat_list_typing, parent, false);
                    return new MyAdapter.ViewHolder(v, viewType);
            }
                // An unknown viewType falls back to the sent layout, but ViewHolder binds no views
                // for that type.
                v = inflater.inflate(R.layout.chat_list_send, parent, false);
            return new MyAdapter.ViewHolder(v,viewType);
        }



        @Override
        public void onBindViewHolder(@NonNull final MyAdapter.ViewHolder holder,
                                     final int position) {
            // Neighbouring message types decide the bubble shape; 0 means no neighbour
            int curMsgTyp = this.getMsgType(position);
            int prevMsgTyp = 0;
            int nextMsgTyp = 0;
            if (position > 0){
               prevMsgTyp = this.getMsgType(position - 1);
            }
            // The last item has no next item, so its nextMsgTyp stays 0.
            if (position < mRecyclerViewItems.size() - 1){
                nextMsgTyp = this.getMsgType(position + 1);
            }
            switch (getMsgType(position)) {
                case MsgType.TYPE_Send:
                    final SendMsgs sndmsgs = (SendMsgs) mRecyclerViewItems.get(position);
                    holder.ListText.setText(sndmsgs.getSendMsgs());
                    // Tapping a sent bubble offers Edit and Delete from delete_menu, again matched
                    // by title.
                    holder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatBot.this,holder.ListText);
                            popupMenu.getMenuInflater().inflate(R.menu.delete_menu,popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getTitle().equals("Edit")){
                                        Intent intent = new Intent(FakeChatBot.this,EditMsg.class);
                                        intent.putExtra("EnterName",sndmsgs.getSendMsgs());
                                        // Sends the adapter position as read at tap time. EditMsg
                                        // returns it with result code 11, and editMsg uses it to
                                        // find the same row.
                                        intent.putExtra("iD",holder.getAdapterPosition());
                                        startActivityForResult(intent,11);
                                    }else if (item.getTitle().equals("Delete")){
                                        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
                                        // Finds the table row at the same index as the list item
                                        // by stepping through rowids in query order. If the index
                                        // is past the last row, nothing is deleted from the table,
                                        // but the list item is still removed below.
                                        Cursor c = sqLiteDatabase.rawQuery("Select rowid from Tbl"+TblID, null);
                                        if (c.moveToPosition(holder.getAdapterPosition())){
                                            String getId = c.getString(c.getColumnIndex("rowid"));
                                            sqLiteDatabase.delete("Tbl"+TblID,"rowid=?",new String[]{getId});
                                        }
                                        c.close();
                                        sqLiteDatabase.close();
                                        // The list has not changed yet at this point, so
                                        // holder.getAdapterPosition still points to the same item
                                        // that was deleted from the table.
                                        remove(holder.getAdapterPosition());
                                    }
                                    return true;
                                }
                            });
                            popupMenu.show();
                        }
                    });
                    // For example, with items send, send, receive: the first send has a different
                    // type before it, so it gets double_up with a 30 px top gap. The second send
                    // matches the item before it but not the one after, so it gets double_down
                    // with no gap.
                    if ((curMsgTyp != prevMsgTyp) && (curMsgTyp != nextMsgTyp)) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_single);
                        holder.view.setPadding(0, 30, 0, 0);
                    } else if ((curMsgTyp == prevMsgTyp) && (curMsgTyp == nextMsgTyp)) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape);
                        holder.view.setPadding(0, 0, 0, 0);
                    }else if(curMsgTyp != prevMsgTyp){
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_up);
                        holder.view.setPadding(0, 30, 0, 0);
                    }else{
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_down);
                        holder.view.setPadding(0, 0, 0, 0);
                    }
                    // Sent rows draw the avatar only on the very last item of the list; nextMsgTyp
                    // is 0 only there.
                    if ((nextMsgTyp == 0)) {
                        Glide.with(FakeChatBot.this).load(MsgUri)
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.MsgImg);
                    }else {
                        holder.MsgImg.setImageDrawable(null);
                    }

                    // Tints the bubble with the chat colour. Only a GradientDrawable background
                    // takes the colour; any other kind keeps its own.
                    Drawable background = holder.ListText.getBackground();
                    if (background instanceof GradientDrawable){
                        ((GradientDrawable)background).setColor(ContextCompat.getColor(FakeChatBot.this,newColor));
                    }
                    break;
                case MsgType.TYPE_Receive:
                    final ReceiveMsgs recmsgs = (ReceiveMsgs) mRecyclerViewItems.get(position);
                    holder.ListText.setText(recmsgs.getReceiveMsgs());
                    holder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatBot.this,holder.ListText);
                            popupMenu.getMenuInflater().inflate(R.menu.delete_menu,popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getTitle().equals("Edit")){
                                        Intent intent = new Intent(FakeChatBot.this,EditMsg.class);
                                        intent.putExtra("EnterName",recmsgs.getReceiveMsgs());
                                        intent.putExtra("iD",holder.getAdapterPosition());
                                        startActivityForResult(intent,11);
                                    }else if (item.getTitle().equals("Delete")){
                                        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
                                        Cursor c = sqLiteDatabase.rawQuery("Select rowid from Tbl"+TblID, null);
                                        if (c.moveToPosition(holder.getAdapterPosition())){
                                            String getId = c.getString(c.getColumnIndex("rowid"));
                                            sqLiteDatabase.delete("Tbl"+TblID,"rowid=?",new String[]{getId});
                                        }
                                        c.close();
                                        sqLiteDatabase.close();
                                        remove(holder.getAdapterPosition());
                                    }
                                    return true;
                                }
                            });
                            popupMenu.show();
                        }
                    });
                    // Received bubbles show the avatar and online dot only on the last row of a
                    // run, which is a single bubble or a double_down bubble. Middle rows and
                    // double_up rows clear both.
                    if ((curMsgTyp != prevMsgTyp) && (curMsgTyp != nextMsgTyp)) {
                        holder.ListText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_single_rec));
                        Glide.with(FakeChatBot.this).load(MsgUri)
                                .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                                .into(holder.MsgImg);
                        // The dot shows only when the status text is exactly "Active now".
                        if (Activeago.equals("Active now")) {
                            holder.onlineImg.setVisibility(ImageView.VISIBLE);
                        }else{
                            holder.onlineImg.setVisibility(ImageView.GONE);
                        }
                    } else if ((curMsgTyp == prevMsgTyp) && (curMsgTyp == nextMsgTyp)) {
                        holder.ListText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_rec));
                        holder.MsgImg.setImageDrawable(null);
                        holder.onlineImg.setVisibility(ImageView.GONE);
                    }else if(curMsgTyp != prevMsgTyp){
                        holder.ListText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_double_up_rec));
                        holder.MsgImg.setImageDrawable(null);
                        holder.onlineImg.setVisibility(ImageView.GONE);
                    }else{
                        holder.ListText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_double_down_rec));
                        Glide.with(FakeChatBot.this).load(MsgUri)
                                .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                                .into(holder.MsgImg);
                        if (Activeago.equals("Active now")) {
                            holder.onlineImg.setVisibility(ImageView.VISIBLE);
                        }else{
                            holder.onlineImg.setVisibility(ImageView.GONE);
                        }
                    }

                    break;
                case MsgType.TYPE_Typing:
                        // The typing row loads the avatar and the typing animation. The animation
                        // skips only the disk cache, while the avatar skips both caches.
                        Glide.with(FakeChatBot.this).load(MsgUri)
                                .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                                .into(holder.MsgImg);
                        Glide.with(FakeChatBot.this).load(R.drawable.typing)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(holder.typingImg);
                        if (Activeago.equals("Active now")) {
                            holder.onlineImg.setVisibility(ImageView.VISIBLE);
                        }else{
                            holder.onlineImg.setVisibility(ImageView.GONE);
                    }
                    break;
            }
        }
        @Override
        public int getItemCount() {
            return mRecyclerViewItems.size();
        }

        /**
         * Finds only the views that exist in the layout for its type and leaves the rest null.
         * Binding code must touch only the fields set for that type; for example, a sent row has
         * no onlineImg.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private View view;
            private TextView ListText;
            private ImageView MsgImg,onlineImg,typingImg;
            private ViewHolder(View itemView,int ViewType) {
                super(itemView);
                view = itemView;
                if (ViewType == MsgType.TYPE_Send) {
                    ListText = itemView.findViewById(R.id.sendMsgs);
                    MsgImg = itemView.findViewById(R.id.PrPic);
                }
                if (ViewType == MsgType.TYPE_Receive){
                    MsgImg = itemView.findViewById(R.id.PrPic);
                    ListText = itemView.findViewById(R.id.sendMsgs);
                    onlineImg = itemView.findViewById(R.id.online);
                }
                if (ViewType == MsgType.TYPE_Typing){
                    MsgImg = itemView.findViewById(R.id.PrPic);
                    typingImg = itemView.findViewById(R.id.typingImg);
                    onlineImg = itemView.findViewById(R.id.online);
                }
            }
        }
    }

    /**
     * Saves the typed text as a sent row in Tbl<id>, puts it into the list, clears the field and
     * asks recvMsgBtn for replies to the same text.
     */
    private void sendMsgBtn(){

        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
        String text = sendText.getText().toString();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SendMsgs",text);
        contentValues.put("MsgType",MsgType.TYPE_Send);
        sqLiteDatabase.insert("Tbl"+TblID,null,contentValues);
        sqLiteDatabase.close();
        int lastmsg = 1;
        if( mRecyclerViewItems.size() > 0 ){
            lastmsg = mRecyclerViewItems.get(mRecyclerViewItems.size() - 1).getMsgType();
        }
        SendMsgs item = new SendMsgs(text);
        // Keep a typing indicator at the bottom of the list
        if (lastmsg == MsgType.TYPE_Typing){
            // If the list ends with a typing row, the new message goes just before it. For
            // example, with four items and typing at index 3, the message goes to index 3, typing
            // moves to 4, and item 2 is redrawn so its shape reflects its new neighbour.
            mRecyclerViewItems.add(mRecyclerViewItems.size() - 1, item);
            mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 2);
            mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 3);
        }else{
            mRecyclerViewItems.add(item);
            mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
            // The item before the new one is redrawn because its bubble shape, and for a sent row
            // its avatar, depend on the item that follows it.
            mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
        }
        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1 );

        // Clearing the field triggers the text watcher, which also brings back the like icon and
        // chatHideLayout.
        sendText.setText("");
        sendLike.setVisibility(ImageView.VISIBLE);
        sendBtn.setVisibility(ImageView.INVISIBLE);
        // A send only counts toward the ad; the ad itself appears on a later edit, delete or other
        // action.
        adCount++;

        // Passes the text as it was typed, since the field has already been cleared.
        recvMsgBtn(text);



    }

    /**
     * Pairs a queued reply runnable with its delay. Only the runnable is read back when the queue
     * moves forward.
     */
    private class PendingRs{
        Runnable rr;
        Long tme;

        PendingRs(Runnable rr,Long tme){
            this.rr = rr;
            this.tme = tme;
        }

        public Runnable getRr() {
            return rr;
        }
    }

    /**
     * Finds one stored reply for text in TChatBot1, splits it on <split> into parts, and queues
     * each part as a typing row followed by a received row. With no match it opens TeachmeNotify,
     * unless Teachnotify is already set.
     */
    private void recvMsgBtn(String text){

                SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);

                // Try an exact match first, then progressively looser LIKE patterns
                Cursor c = sqLiteDatabase.query(true,"TChatBot1",new String[]{"SendMsgs","RecvMsgs"},"SendMsgs IN(?)",new String[]{text},null,null,null,null);
                if (c.getCount() < 1) {
                    c.close();
                    // LIKE with no wildcards must match the whole text, but SQLite ignores ASCII
                    // case, so "hello" finds "Hello".
                    c = sqLiteDatabase.query(true, "TChatBot1", new String[]{"SendMsgs","RecvMsgs"}, "SendMsgs Like ?", new String[]{text}, null, null, null, null);
                }
                if (c.getCount() < 1) {
                    c.close();
                    // Substring match: text may appear anywhere inside SendMsgs.
                    c = sqLiteDatabase.query(true, "TChatBot1", new String[]{"SendMsgs","RecvMsgs"}, "SendMsgs Like ?", new String[]{"%"+text+"%"}, null, null, null, null);
                }
                if (c.getCount() < 1 ) {
                    c.close();
                    // Every space becomes a wildcard. For example, "how are you" becomes
                    // %how%are%you%, which matches those words in that order with any text between
                    // them.
                    c = sqLiteDatabase.query(true, "TChatBot1", new String[]{"SendMsgs","RecvMsgs"}, "SendMsgs Like ?", new String[]{"%"+text.replaceAll(" ","%")+"%"}, null, null, null, null);
                }
                // Only the first matching row is used. The query is distinct, so duplicate
                // SendMsgs and RecvMsgs pairs count once.
                if (c.moveToFirst()) {
                    String reply = c.getString(1);
                    // One stored reply can hold several messages separated by <split>, and each
                    // one becomes its own bubble.
                    String[] answers = reply.split("<split>");
                    for (String answer : answers){
                        String s = answer.trim();

                        // Reply delay grows with the word count
                        if (!s.isEmpty()) {
                            String[] words = s.split("\\s+");
                            // For example, "Hi there" has 2 words, giving 2*1000+2000 = 4000 ms
                            // before that part's received row appears.
                            dly = (words.length * 1000) + 2000;
                        }else{
                            dly = 2000;
                        }

                        final long aDelay = dly;
                        Runnable postRunnable = new Runnable() {
                            @Override
                            public void run() {

                                // Each reply shows the typing row after 2000 ms, then replaces it
                                // with the received message after its own delay, aDelay.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Removes a leftover typing row before adding a new one,
                                        // so typing rows do not pile up at the end.
                                        if (mRecyclerViewItems.get(mRecyclerViewItems.size() - 1).getMsgType() == MsgType.TYPE_Typing) {
                                            mRecyclerViewItems.remove(mRecyclerViewItems.size()-1);
                                            // After the remove, size equals the index that was
                                            // removed, so this notifies the right position.
                                            mAdapter.notifyItemRemoved(mRecyclerViewItems.size());
                                        }

                                        // The typing item carries the answer text, but its row
                                        // shows only the avatar and the animation.
                                        TypingMsg t = new TypingMsg(answer);
                                        mRecyclerViewItems.add(t);
                                        mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
                                        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);

                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                // The received row is written to the table only
                                                // after its delay. onDestroy clears the handler, so
                                                // a chat closed earlier never stores the pending
                                                // part.
                                                SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("SendMsgs", answer);
                                                contentValues.put("MsgType", MsgType.TYPE_Receive);
                                                sqLiteDatabase.insert("Tbl" + TblID, null, contentValues);
                                                sqLiteDatabase.close();

                                                if (mRecyclerViewItems.get(mRecyclerViewItems.size() - 1).getMsgType() == MsgType.TYPE_Typing) {
                                                    mRecyclerViewItems.remove(mRecyclerViewItems.size()-1);
                                                    mAdapter.notifyItemRemoved(mRecyclerViewItems.size());
                                                }
                                                ReceiveMsgs recvItems = new ReceiveMsgs(answer);
                                                mRecyclerViewItems.add(recvItems);
                                                mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
                                                // The row before the new one is redrawn so its
                                                // bubble shape accounts for its new neighbour.
                                                mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
                                                recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);

                                                // Run the next queued reply, if any
                                                if (pendingRunnables.size()>0){
                                                    Runnable nr = pendingRunnables.get(0).getRr();
                                                    pendingRunnables.remove(0);
                                                    handler.post(nr);
                                                }else {
                                                    // Clearing the flag lets the next recvMsgBtn call
                                                    // post its first part at once instead of queueing
                                                    // it.
                                                    inProgress = false;
                                                }
                                            }
                                        }, aDelay);
                                    }
                                }, 2000);

                            }
                        };
                        // The first part posts right away. Parts that arrive while another is
                        // running wait in pendingRunnables, including parts from later messages,
                        // so every reply plays in order.
                        if (!inProgress) {
                            inProgress = true;
                            handler.post(postRunnable);
                        }else{
                            pendingRunnables.add(new PendingRs(postRunnable,dly));
                        }

                    }
                } else {

                    // Teachnotify stays null until ChatLang or the TeachmeNotify result sets it.
                    // Result code 12 stores that result in onActivityResult.
                    if (Teachnotify == null) {
                        Intent intent = new Intent(FakeChatBot.this, TeachmeNotify.class);
                        startActivityForResult(intent, 12);
                    }
                }
                c.close();
                sqLiteDatabase.close();
    }

    /**
     * Returns true below Android 6.0 or when storage write access is granted. Otherwise it starts
     * the request with code 1 and returns false at once, before the user has answered.
     */
    private Boolean checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
            if (checkSelfPermission(PERMISSIONS_STORAGE[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(FakeChatBot.this, PERMISSIONS_STORAGE, 1);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Turns selectedClr into a colour resource and tints the input icons and the toolbar with it.
     * A key outside c1 to c15 keeps the previous newColor, which is R.color.c1 at start.
     * selectedClr must not be null, because a switch on a null String throws NullPointerException.
     */
    private void selectColor(){
        switch (selectedClr){
            case "c1":
                newColor = R.color.c1;
                break;
            case "c2":
                newColor = R.color.c2;
                break;
            case "c3":
                newColor = R.color.c3;
                break;
            case "c4":
                newColor = R.color.c4;
                break;
            case "c5":
                newColor = R.color.c5;
                break;
            case "c6":
                newColor = R.color.c6;
                break;
            case "c7":
                newColor = R.color.c7;
                break;
            case "c8":
                newColor = R.color.c8;
                break;
            case "c9":
                newColor = R.color.c9;
                break;
            case "c10":
                newColor = R.color.c10;
                break;
            case "c11":
                newColor = R.color.c11;
                break;
            case "c12":
                newColor = R.color.c12;
                break;
            case "c13":
                newColor = R.color.c13;
                break;
            case "c14":
                newColor = R.color.c14;
                break;
            case "c15":
                newColor = R.color.c15;
                break;
        }
        plusBtn.setColorFilter(ContextCompat.getColor(this,newColor),PorterDuff.Mode.SRC_IN);
        sendEmojis.setColorFilter(ContextCompat.getColor(this,newColor),PorterDuff.Mode.SRC_IN);
        sendLike.setColorFilter(ContextCompat.getColor(this,newColor),PorterDuff.Mode.SRC_IN);
        sendBtn.setColorFilter(ContextCompat.getColor(this,newColor),PorterDuff.Mode.SRC_IN);
        // newColor is a colour resource, so it can be set directly as the toolbar background.
        toolbar2.setBackgroundResource(newColor);
    }

    public void pickedImgcancel(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code pairs with the same result code from the launched screen: 3 picture, 5
        // settings, 11 edit and 12 teach notice. Code 7, the return from system settings, is
        // handled whatever the result.
        if(requestCode ==  3){
            if(resultCode ==  3){
                // data is read without a null check, so Gallery must always set GalleryPic when it
                // returns code 3.
                setPrifilePic(data.getStringExtra("GalleryPic"));
            }
        }

        if(requestCode ==  5){
            if(resultCode ==  5){
                // Activeago decides the online dot in message rows, while ActiveNow is only shown
                // in the status line.
                Activeago = data.getStringExtra("Activeago");
                String ActiveNow = data.getStringExtra("ActiveNow");
                String getName = data.getStringExtra("GetName");
                selectedClr = data.getStringExtra("selectedClr");
                selectColor();
                SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
                ContentValues contentValues = new ContentValues();
                contentValues.put("MsgName",getName);
                contentValues.put("ActiveAgo",Activeago);
                // A c0 colour is not written, so the stored ChatColor stays as it was.
                if (!selectedClr.equals("c0")) {
                    contentValues.put("ChatColor", selectedClr);
                }
                sqLiteDatabase.update("ChatBotMain", contentValues,"TableID="+TblID,null);
                sqLiteDatabase.close();
                MsgName = getName;
                Nametext.setText(MsgName);
                activeAgo.setText(ActiveNow);
                // Redraws every row so the new colour and online dot take effect.
                mAdapter.notifyDataSetChanged();
                if (mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                    adCount = 0;
                }else{
                    adCount++;
                }
            }
        }
        if(requestCode ==  7){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // Hides the prompt once access has been granted from the settings page. If the
                // permission is still denied, the prompt stays visible.
                if (checkSelfPermission(PERMISSIONS_STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
                    permText.setVisibility(TextView.GONE);
                }
            }
        }

        if (requestCode == 11) {
            if (resultCode == 11) {
                // A missing iD defaults to 0, which points editMsg at the first message.
                editMsg(data.getStringExtra("Uname"), data.getIntExtra("iD", 0));
            }
        }

        if (requestCode == 12) {
            if (resultCode == 12) {
                // Any non-null ChkInt stops messages with no match from opening TeachmeNotify
                // again on this screen.
                Teachnotify = data.getStringExtra("ChkInt");
            }
        }
    }

    /**
     * Writes newText to the table row at position and replaces the list item with a new one of the
     * same kind, send or receive. It then shows the interstitial or counts toward it.
     */
    private void editMsg(String newText , int position){
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
        Cursor c = sqLiteDatabase.rawQuery("Select rowid from Tbl"+TblID, null);

        // Uses the same position-to-row mapping as delete. When position is past the last row,
        // neither the table nor the list changes.
        if (c.moveToPosition(position)){
            String getId = c.getString(c.getColumnIndex("rowid"));
            ContentValues contentValues = new ContentValues();
            contentValues.put("SendMsgs", newText);

            sqLiteDatabase.update("Tbl" + TblID, contentValues, "rowid=?", new String[]{getId});

            // A new SendMsgs or ReceiveMsgs object replaces the old item rather than changing it.
            int msgTyp = mRecyclerViewItems.get(position).getMsgType();

            if(msgTyp == MsgType.TYPE_Send) {
                SendMsgs sndmsgs = new SendMsgs(newText);
                mRecyclerViewItems.set(position, sndmsgs);
            }else if(msgTyp == MsgType.TYPE_Receive){
                ReceiveMsgs recmsgs = new ReceiveMsgs(newText);
                mRecyclerViewItems.set(position, recmsgs);
            }
            mAdapter.notifyItemChanged(position);
        }

        c.close();
        sqLiteDatabase.close();

        // This runs whether or not position matched a table row, so every edit attempt counts
        // toward the ad.
        if (mInterstitialAd.isLoaded() && (adCount > 4)){
            mInterstitialAd.show();
            adCount = 0;
        }else{
            adCount++;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending replies end with the chat, so they neither hold it nor write after it closes.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Passes the most severe trim level to onTrimMemory before the default low-memory handling
        // runs.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    /**
     * permText appears only when the request was denied and the system will no longer show the
     * rationale, meaning further requests will not show the dialog. The user then has to grant
     * access from the settings page that permText opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])){
                permText.setVisibility(TextView.VISIBLE);
            }
        }
    }
}
