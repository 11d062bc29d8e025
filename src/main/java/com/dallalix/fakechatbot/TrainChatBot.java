/*
 * Lists the question-and-answer pairs used to train the chatbot and lets the user add, edit or
 * delete them. onCreate loads every row of table TChatBot1 from a private SQLite database into
 * mRecyclerViewItems, which the inner adapter reads directly. Adding and editing both open TeachMe
 * for a result (request codes 1 and 2), and onActivityResult applies the returned text to the
 * list. Edits and deletes find the table row by matching the list position to the order of a rowid
 * query, so the list and the table must stay in the same order. An interstitial ad is shown after
 * some actions, throttled by the adlimit counter.
 */
package com.dallalix.fakechatbot;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class TrainChatBot extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    /**
     * Declared as MsgType, but only ChatBotMsgs are ever added here, and onBindViewHolder relies
     * on that by casting every item.
     */
    private List<MsgType> mRecyclerViewItems=new ArrayList<>();
    private RecyclerView.Adapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Counts actions since the last ad. Starting at 6 lets the first add show an ad as soon as one
     * is loaded. After a show resets it to 0, six more adds pass without an ad before the seventh
     * shows one.
     */
    private int adlimit=6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_chat_bot);
        Button teachBtn=findViewById(R.id.teachBtn);
        teachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent teachIntent=new Intent(TrainChatBot.this,TeachMe.class);
                startActivityForResult(teachIntent,1);
            }
        });
        // Only the first two columns (question, answer) are read back; the table is created here
        // if absent so the select below cannot fail on a fresh install.
        SQLiteDatabase database=openOrCreateDatabase("FakeChatBot.db", Context.MODE_PRIVATE,null);
        database.execSQL("CREATE TABLE IF NOT EXISTS TChatBot1 (SendMsgs String,RecvMsgs String,MsgType INT);");
        Cursor resultSet = database.rawQuery("Select * from TChatBot1",null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing.
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()) {
            ChatBotMsgs mychat = new ChatBotMsgs(resultSet.getString(0), resultSet.getString(1));
            mRecyclerViewItems.add(mychat);
            resultSet.moveToNext();
        }
        resultSet.close();
        database.close();
        recyclerView = findViewById(R.id.FakeChatBotRC);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter=new MyAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
        //Admob
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });

    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from TeachMe means a new pair was produced. It is appended, so its index
        // is size - 1.
        if(requestCode==1&&resultCode==1)
        {
            Toast.makeText(this,"added",Toast.LENGTH_SHORT).show();
            String temmsg=data.getStringExtra("YourMsg");
            String temAnsmsg=data.getStringExtra("RoboAns");
            ChatBotMsgs mychat=new ChatBotMsgs(temmsg,temAnsmsg);
            mRecyclerViewItems.add(mychat);
            mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
            recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
            // The ad is skipped and the counter grows both when the threshold is not reached and
            // when no ad has loaded yet.
            if (mInterstitialAd.isLoaded()&&adlimit>5) {
                mInterstitialAd.show();
                adlimit=0;
            } else {
                adlimit++;

            }


        }
        if(requestCode==2&&resultCode==2)
        {
            String temmsg=data.getStringExtra("YourMsg");
            String temAnsmsg=data.getStringExtra("RoboAns");
            // "iD" is the adapter position sent by the Edit item. It is used both as the list index
            // and as the cursor position.
            int position=data.getIntExtra("iD",0);

            SQLiteDatabase database=openOrCreateDatabase("FakeChatBot.db", Context.MODE_PRIVATE,null);
            // map the list position to the table's rowid
            Cursor resultSet = database.rawQuery("Select rowid from TChatBot1",null);
            ContentValues values=new ContentValues();
            values.put("SendMsgs",temmsg);
            values.put("RecvMsgs",temAnsmsg);
            // moveToPosition returns false when the position has no row, and then no update is
            // attempted.
            if (resultSet.moveToPosition(position)) {
                database.update("TChatBot1",values,"rowid=?",new String[]{resultSet.getString(resultSet.getColumnIndex("rowid"))});
            }
            resultSet.close();
            database.close();
            ChatBotMsgs mychat = new ChatBotMsgs(temmsg, temAnsmsg);
            // The item is replaced in place so it keeps its position in the list.
            mRecyclerViewItems.set(position,mychat);
            mAdapter.notifyItemChanged(position);
            // Edits ignore the adlimit threshold and show any loaded ad, but still reset the
            // counter.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adlimit=0;
            }


        }

    }
    /**
     * Binds each pair to a train_chat_list row and handles the Edit/Delete popup. It shares
     * mRecyclerViewItems with the activity rather than holding its own copy.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {
            private View layout;
            private TextView QTxt;
            private TextView AnsTxt;

            ViewHolder(View itemView) {

                super(itemView);
                layout = itemView;
                QTxt=itemView.findViewById(R.id.QtxtID);
                AnsTxt=itemView.findViewById(R.id.ansTxtID);
            }
        }

        public void add(int position, MsgType item) {
            mRecyclerViewItems.add(position, item);
            notifyItemInserted(position);
        }
        /**
         * Positions past the end of the list are ignored rather than throwing.
         */
        void remove(int position) {
            if (mRecyclerViewItems.size() > position) {
                mRecyclerViewItems.remove(position);
                notifyItemRemoved(position);
            }
        }
        @NonNull
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.train_chat_list, parent, false);
            return new MyAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

            final ChatBotMsgs chatMsg=(ChatBotMsgs)mRecyclerViewItems.get(position);
            holder.QTxt.setText(chatMsg.getMyMsg());
            holder.AnsTxt.setText(chatMsg.getRoboAns());

            // The listener is replaced on every bind. It captures this bind's message text, but
            // reads the holder position only at click time so it matches the current list.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PopupMenu popupMenu=new PopupMenu(TrainChatBot.this,holder.layout);
                    popupMenu.getMenuInflater().inflate(R.menu.delete_menu,popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu items are matched by their title text, so the titles in
                            // delete_menu must be exactly "Edit" and "Delete".
                            if (item.getTitle().equals("Edit"))

                            {
                                Intent intent = new Intent(TrainChatBot.this,TeachMe.class);
                                intent.putExtra("QTxt",chatMsg.getMyMsg());
                                intent.putExtra("ATxt",chatMsg.getRoboAns());
                                // The position travels to TeachMe and back as "iD", and
                                // onActivityResult uses it for request code 2.
                                intent.putExtra("iD",holder.getAdapterPosition());
                                startActivityForResult(intent, 2);
                            }
                            else if(item.getTitle().equals("Delete"))
                            {
                                SQLiteDatabase database = openOrCreateDatabase("FakeChatBot.db", Context.MODE_PRIVATE, null);
                                Cursor resultSet = database.rawQuery("Select rowid from TChatBot1", null);
                                // The table row at the same cursor position as the clicked item is
                                // deleted, then the list item at that position is removed, keeping
                                // both orders aligned.
                                if (resultSet.moveToPosition(holder.getAdapterPosition())) {
                                    database.delete("TChatBot1", "rowid=?", new String[]{resultSet.getString(resultSet.getColumnIndex("rowid"))});
                                }
                                resultSet.close();
                                database.close();
                                MyAdapter.this.remove(holder.getAdapterPosition());
                                // Deletes use a higher threshold than adds: after a reset, seven
                                // deletes pass before an ad is shown.
                                if (mInterstitialAd.isLoaded()&&adlimit>6) {
                                    mInterstitialAd.show();
                                    adlimit=0;
                                } else {
                                    adlimit++;

                                }
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return  mRecyclerViewItems.size();
        }

    }
}
