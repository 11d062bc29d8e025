/*
 * Shows the saved chats as a list and manages them through one private SQLite database. On first
 * launch onCreate seeds the TChatBot1 message/answer pairs and the ChatLang settings row. It then
 * creates ChatBotMain if missing and loads each of its rows into mRecyclerViewItems as a MsgsList,
 * which MyAdapter binds. New chats come back from AddChat through onActivityResult, and a delete
 * from a row's popup goes to the database first and then to the list. Opening a chat sets
 * resumeType so that onResume rebuilds the activity and rereads the list, and most navigations
 * also show the interstitial ad if one is loaded.
 */
package com.dallalix.fakechatbot;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class MainFakeChatBot extends AppCompatActivity {

    /**
     * Backing list for MyAdapter: onCreate fills it from ChatBotMain and onActivityResult appends
     * to it, and onBindViewHolder reads each entry back as a MsgsList.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Set to 1 when a chat is opened so that onResume recreates the activity; the new instance
     * starts again at 0.
     */
    private int resumeType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fake_chat_bot);

        RecyclerView mRecyclerView = findViewById(R.id.RecyclerViewID);
        // Tells RecyclerView that adapter changes cannot alter its own size, so it need not
        // re-measure on inserts and removals.
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Each access in this class opens FakeChatBot.db and closes it again; this handle is
        // closed once the list is loaded.
        SQLiteDatabase Tdb = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);

        // TChatBot1 serves as the first-run marker: the seed tables are built only when it is
        // absent, so a later launch never reseeds or duplicates them.
        if (!CheckTable(Tdb)) {

            Tdb.execSQL("CREATE TABLE IF NOT EXISTS TChatBot1 (SendMsgs String,RecvMsgs String,MsgType INT);");
            // Msgs and Ans are paired by index, so Ans needs at least as many entries as Msgs;
            // MsgType is never put, so it stays null on the seeded rows.
            String[] msgs = getResources().getStringArray(R.array.Msgs);
            String[] ans = getResources().getStringArray(R.array.Ans);
            for (int i = 0; msgs.length > i; i ++) {

                ContentValues TdbValues = new ContentValues();
                TdbValues.put("SendMsgs", msgs[i]);
                TdbValues.put("RecvMsgs", ans[i]);
                Tdb.insert("TChatBot1", null, TdbValues);
            }
            // ChatLang gets exactly one row here, and as the first insert into a new table it has
            // rowid 1, which NameSet and TeachmeNotify update.
            Tdb.execSQL("CREATE TABLE IF NOT EXISTS ChatLang (ActiveNow String,SelectBot String,MsgType INT);");
            ContentValues ChatLang = new ContentValues();
            ChatLang.put("ActiveNow", "Active now");
            Tdb.insert("ChatLang", null, ChatLang);
        }
        // Runs on every launch, and IF NOT EXISTS keeps the existing chats; unique(TableID) keeps
        // each chat's id distinct, and the delete path uses that id to name its Tbl and UTbl
        // tables.
        Tdb.execSQL("CREATE TABLE IF NOT EXISTS ChatBotMain("
                + "MsgName String,"
                + "TableID INT,"
                + "MsgPic String,"
                + "ActiveAgo String,"
                + "isGroup INT,"
                + "ChatColor String,"
                + "unique(TableID)"
                +");");

        // Select * returns columns in declaration order, so indices 0 to 5 line up with the
        // MsgsList constructor parameters. On an empty table moveToFirst leaves the cursor after
        // the last row, and the loop adds nothing.
        Cursor rec = Tdb.rawQuery("Select * from ChatBotMain", null);
        rec.moveToFirst();
        while (!rec.isAfterLast()) {
            MsgsList msgsList = new MsgsList(rec.getString(0), rec.getInt(1), rec.getString(2),
                    rec.getString(3), rec.getInt(4), rec.getString(5));
            mRecyclerViewItems.add(msgsList);
            rec.moveToNext();
        }
        rec.close();
        Tdb.close();
        mAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mAdapter);

        ImageView button = findViewById(R.id.addNewChat);

        //add chat button
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent AddChat = new Intent(MainFakeChatBot.this, AddChat.class);
                // Request code 1 with isGroup 0; onActivityResult acts only when AddChat also
                // finishes with result code 1.
                AddChat.putExtra("isGroup", 0);
                startActivityForResult(AddChat, 1);
            }
        });
        // Runtime permission checks exist from Android 6.0 (API 23) on; older versions grant
        // storage writes at install time.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkSelfPermission(perms[0]) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, perms, 1);
        }

        //Ad
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // One interstitial is loaded ahead of time. Callers show it only when isLoaded is true,
        // and onAdClosed requests the next one so it is ready for the following show.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Returns true only when sqlite_master lists a table named TChatBot1; a null cursor or zero
     * rows gives false, and any cursor that was returned is closed on both paths.
     */
    private Boolean CheckTable(SQLiteDatabase db){

        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'TChatBot1'", null);
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }



    /**
     * Binds mRecyclerViewItems to chat_list rows and owns each row's open and delete actions.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Inserts at the given index and animates only that insertion; the index must lie between
         * 0 and the list size.
         */
        public void add(int position, MsgType item) {
            mRecyclerViewItems.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Indices at or beyond the list size are ignored, but the interstitial is still shown if
         * one is loaded.
         */
        void remove(int position) {

            if (mRecyclerViewItems.size() > position) {
                mRecyclerViewItems.remove(position);
                notifyItemRemoved(position);
            }
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

        /**
         * Caches the views of one chat_list row so that binding does not look them up again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView ListText;
            private ImageView MsgImg;
            private ImageView moreM;
            private View layout;
            private ImageView groupImg;

            ViewHolder(View itemView) {
                super(itemView);
                layout = itemView;
                ListText = itemView.findViewById(R.id.QtxtID);
                moreM = itemView.findViewById(R.id.moreM);
                MsgImg = itemView.findViewById(R.id.SendPicImg);
                groupImg = itemView.findViewById(R.id.groupImg);
            }
        }

        @NonNull
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_list, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // groupImg is shown only when isGroup is 1, and any other value hides it, which also
            // clears an icon left visible on a recycled holder. The picture is then circle-cropped
            // with both Glide caches bypassed, so each bind decodes it from its source again.
            final MsgsList msgsList = (MsgsList)mRecyclerViewItems.get(position);
            holder.ListText.setText(msgsList.getMsgrName());
            if(msgsList.getIsGroup() == 1) {
                holder.groupImg.setVisibility(View.VISIBLE);
            } else {
                holder.groupImg.setVisibility(View.GONE);
            }

            //set msgpic
            Glide
                    .with(MainFakeChatBot.this)
                    .load(msgsList.getMsgPic())
                    .apply(RequestOptions.circleCropTransform()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(holder.MsgImg);

            //on item click
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Makes onResume rebuild the activity on return, so the list is reread from
                    // the database.
                    resumeType =1;
                    Intent i;
                    if(msgsList.getIsGroup() == 0) {
                         i = new Intent(MainFakeChatBot.this, FakeChatBot.class);
                    }
                    else {
                         i = new Intent(MainFakeChatBot.this, FakeChatBot.class);
                    }
                    // Every MsgsList field is passed as an extra, with the picture under the key
                    // Uri.
                    i.putExtra("Name", msgsList.getMsgrName());
                    i.putExtra("Uri", msgsList.getMsgPic());
                    i.putExtra("TableId", msgsList.getTableId());
                    i.putExtra("ActiveAgo", msgsList.getActiveAgo());
                    i.putExtra("ChatColor", msgsList.getChatColor());
                    startActivity(i);
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            });

            //on more click
            holder.moreM.setOnClickListener(new View.OnClickListener() {
                @Override

                //deleting chat
                public void onClick(View view) {

                    PopupMenu popup = new PopupMenu(MainFakeChatBot.this, holder.moreM);
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                    // The listener does not check which item was chosen, so any item of popup_menu
                    // deletes the chat. The chat's ChatBotMain row and its Tbl<id> and UTbl<id>
                    // tables go first, and the list entry after them.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            SQLiteDatabase db = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
                            db.delete("ChatBotMain", "TableID=?", new String[] {String.valueOf(msgsList.getTableId())});
                            db.execSQL("DROP TABLE IF EXISTS Tbl" + msgsList.getTableId());
                            db.execSQL("DROP TABLE IF EXISTS UTbl" + msgsList.getTableId());
                            db.close();
                            // Uses the holder's current adapter position rather than the bound
                            // position, which goes stale once an earlier row has been removed
                            // without this one being rebound.
                            remove(holder.getAdapterPosition());
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
        @Override
        public int getItemCount() {
            return mRecyclerViewItems.size();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only after a chat was opened: trims memory at the strongest level and rebuilds the
        // activity, which reruns onCreate and reloads ChatBotMain.
        if (resumeType == 1) {
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            recreate();
        }
    }
    @Override
    public void onLowMemory() {
        // Treats low memory as the strongest trim level before the default handling runs.
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    //share Func
    public void shareFunc(View view) {
        // Opens a chooser for sharing the store link as plain text.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing App Link");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dallalix.fakechatbot");
        startActivity(Intent.createChooser(sendIntent, "Share URL"));
    }


    // For buy now
    public void buyNow(View view) {
        Intent intent = new Intent(MainFakeChatBot.this, Help.class);
        startActivity(intent);
    }

    // For training ChatBot
    public void TeachMe(View view) {
        // Opens TrainChatBot and shows the interstitial over it when one is ready.
        Intent intent = new Intent(MainFakeChatBot.this, TrainChatBot.class);
        startActivity(intent);
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    //rate
    public void ratefunc(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads only the last row of ChatBotMain, taken as the chat AddChat just saved, and
        // appends it because the rest of the list is already loaded; notifyDataSetChanged then
        // rebinds every row.
        if (requestCode == 1 && resultCode == 1) {
            SQLiteDatabase db = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
            Cursor rec = db.rawQuery("Select * from ChatBotMain", null);
            rec.moveToLast();
            MsgsList msgsList = new MsgsList(rec.getString(0), rec.getInt(1), rec.getString(2),
                    rec.getString(3), rec.getInt(4), rec.getString(5));
            mRecyclerViewItems.add(msgsList);
            rec.close();
            db.close();
            mAdapter.notifyDataSetChanged();

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }
}
