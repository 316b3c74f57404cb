/*
 * Edits the text of one local feed entry and saves it back to the picFeed table. onCreate reads
 * the row id, server id, current text and list position from the intent, then fills the edit box.
 * The save menu item writes the new text and sets is_sync to 1. It broadcasts the edit action when
 * update returns a positive value, and it finishes the screen either way.
 */
package cn.evrolin.tujing.app;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.db.PicFeedOperator;

import com.tendcloud.tenddata.TCAgent;

public class EditActivity extends BaseActivity {

    private final String PAGENAME = "edit-content" ;
    EditText editText ;
    public static final String action = "evrolin.broadcast.action.edit" ;
    private String content ;
    private int curId ;
    private int position ;
    private int serverId ;
    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.edit_content);

         editText = (EditText) findViewById(R.id.text_edit) ;
        Intent intent = getIntent();
        // If the "curid" extra is missing, this is 0, and the save then updates the row whose id
        // is 0.
        curId = intent.getIntExtra("curid",0);
        serverId = intent.getIntExtra("server_id",0);
        content = intent.getStringExtra("content");
        position = intent.getIntExtra("pos",0);
        editText.setText(content);
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, PAGENAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, PAGENAME);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_index, menu);
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_user).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_save) {
            String value = editText.getText().toString() ;
        PicFeedOperator picFeedOperator = new PicFeedOperator();
        ContentValues con = new ContentValues();
        con.put("content" ,value ) ;
            // Rows created by CropActivity start with is_sync "0"; saving text here sets it to 1.
            con.put("is_sync",1);
        int updateId = picFeedOperator.update("picFeed",con,"id=?",new String[]{String.valueOf(curId)}) ;
            // Only a positive return from update triggers the broadcast. Listeners get the row id
            // as a string under "updateId" and the list position under "position".
            if(updateId > 0){
                Intent intent = new Intent("evrolin.broadcast.action.edit");
                intent.putExtra("updateId",String.valueOf(curId));
                intent.putExtra("position",position);
                sendBroadcast(intent);
            }
            application.finishActivity(this);
        } else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }
}
