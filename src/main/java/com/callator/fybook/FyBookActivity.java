/*
 * Shelf screen listing local books from FyBook.Books. Tapping a book opens MainActivity and closes
 * the shelf. Tapping the empty-surname placeholder, or long-pressing any entry, opens FyBookInfo
 * with request code 1. When that returns result 1, Refresh rebuilds the list, opens the single
 * remaining book directly, or closes the shelf if no real book is left.
 */
package com.callator.fybook;

import com.callator.fybook.main.SysVar;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class FyBookActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_text);
        // Must run before FyBook.Books, which reads paths and settings from SysVar.
        SysVar.Init(this);
        Bht.EnableHomeButton(getSupportActionBar());
        ArrayList<FyBook> ard=FyBook.Books();
        if(ard==null || ard.size() <= 0){finish();return;}
        FyBookAdapter adapter = new FyBookAdapter(this, R.layout.activity_fybook, ard);
        final ListView listView = (ListView)findViewById(R.id.book_list_view);
        listView.setAdapter(adapter);
        // Only the placeholder is listed, so there are no books yet; go straight to the info
        // screen to create one.
        if(ard.size()==1&&ard.get(0).m_sSuname.isEmpty())
            OpenBookInfo(ard.get(0));
        setTitle(Title());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FyBook rd=(FyBook)listView.getAdapter().getItem(position);
                    if(rd.m_sSuname.isEmpty())
                        OpenBookInfo(rd);
                    else
                        OpenMainActivity(rd);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FyBook rd=(FyBook)listView.getAdapter().getItem(position);
                OpenBookInfo(rd);
                return true;
            }
        });
    }
    private String Title(){
        return "本地家谱书柜";
    }
    /**
     * Name is sent blank for the placeholder, whose Suname is also empty.
     */
    private void OpenBookInfo(FyBook rd){
        Intent intent = new Intent(this,FyBookInfo.class);
        Bundle bundle = new Bundle();
        bundle.putLong("bid", rd.m_bid);
        bundle.putString("Name", rd.m_sSuname.isEmpty()?"":rd.m_sName);
        bundle.putString("Suname", rd.m_sSuname);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }
    private void OpenMainActivity(FyBook rd){
        Intent intent = new Intent(this,MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("bid", rd.m_bid);
        bundle.putString("Name", rd.m_sName);
        bundle.putString("Suname", rd.m_sSuname);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1:
                // Only result code 1 with extras triggers a refresh.
                if(resultCode!=1)return;
                Bundle bundle = data.getExtras();
                if(bundle==null)return;
                Refresh(bundle);
                break;
            default:
        }
    }

    public void Refresh(Bundle bundle)
    {
        // Read with getInt, so op must be stored as an int; a missing key gives 0.
        final long op=bundle.getInt("op");
        boolean bCandAddBook=SysVar.CanAddBook();
        ArrayList<FyBook> ard=FyBook.Books();
        // An empty list, or one holding only the placeholder, leaves no book to show, so the
        // screen closes.
        if(ard==null || ard.size() <= (bCandAddBook?1:0)){finish();return;}
        // The placeholder is appended last, so with CanAddBook true a size of 2 means one real
        // book at index 0. With op below 2, that book opens directly.
        if(op<2 && ard.size() == (bCandAddBook?2:1)) {
            OpenMainActivity(ard.get(0));
            return;
        }
        final ListView listView = (ListView)findViewById(R.id.book_list_view);
        FyBookAdapter adapter = (FyBookAdapter)listView.getAdapter();
        // Replaces the adapter's contents in place rather than setting a new adapter.
        adapter.clear();
        adapter.addAll(ard);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()!=android.R.id.home)
            return super.onOptionsItemSelected(item);
        finish();
        return true;
    }
}
