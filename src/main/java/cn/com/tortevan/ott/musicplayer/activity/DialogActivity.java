/*
 * Small input screen for a playlist name with two modes chosen by the "type" extra. In mode 1 a
 * non-empty name starts PlayListAddActivity with request code 100 and the name as "editplaylist";
 * when that screen returns, onActivityResult answers this screen's caller with result 20 and the
 * name. In mode 2 the name goes straight back with result 30. Cancel closes without setting a
 * result.
 */
package cn.com.tortevan.ott.musicplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;

/***
 * 用户输入播放列表名称和修改播放列表名称时弹出的窗口
 *
 */
public class DialogActivity extends MusicActivity {

	private static final String TAG = "musicplayer-Dialog";
	private TextView dialogTitle;
	private EditText input;
	private Button btnOk;
	private Button btnCancel;
	Intent mIntent;
	/**
	 * With any value other than 1 or 2 the title is left as it is, and pressing btnOk does nothing.
	 */
	int type;     //作为新建列表和修改列表名称的区别，1是新建，2是修改
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.dialog_view);
		dialogTitle = (TextView)findViewById(R.id.dialog_name);
		input = (EditText)findViewById(R.id.txtname);
		btnOk = (Button)findViewById(R.id.b1);
		btnCancel = (Button)findViewById(R.id.b2);
		input.requestFocus();
		
		// A missing extra gives 0, which matches neither mode.
		type = getIntent().getIntExtra("type", 0);
		
		//判断type
		if (type == 1)	
			dialogTitle.setText(R.string.fav_listname);		 
		else if (type ==2)		
			dialogTitle.setText(R.string.rename);		
			
		/**
		 * 按下按键时的响应
		 */
		btnOk.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		        	  // Empty text only logs a message; the dialog stays open for another try.
		        	  if(!input.getText().toString().equals("")){
		        	  if (type == 1)	//new Activity
		        	  {	        		  
			        	  Intent intent =new Intent(DialogActivity.this, PlayListAddActivity.class);
			        	  intent.putExtra("editplaylist", input.getText().toString());
			        	  Log.d(TAG,"new playlistNNN" + input.getText().toString());
			        	  // Request code 100, but onActivityResult checks neither request nor
			        	  // result code, so any return from PlayListAddActivity, cancel included,
			        	  // closes this dialog with result 20.
			        	  DialogActivity.this.startActivityForResult(intent, 100);  
		        	  }
		        	  else if (type==2)  //return result
		        	  {
		        		  Intent intent = new Intent();
		        		  intent.putExtra("editplaylist", input.getText().toString());
		  				  // Result 30 marks a rename, distinct from the 20 sent after a new list
		  				  // is created.
		  				  setResult(30, intent);
		  				  DialogActivity.this.finish();	        		 
		        	  }
		        	  }
		        	  else
		        		  Log.d(TAG, "列表名称不能为空");
		        	  	
		          }
		      });
		    
		btnCancel.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		        	  DialogActivity.this.finish();
		          }
		   });
	}

	@Override
	protected void onResume() { 
		super.onResume(); 
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d(TAG, "onActivityResult");
		// data is null when the child sets no result, so a fresh intent is made to carry the name.
		// If "Road" was typed, the caller gets result 20 with editplaylist "Road", replacing any
		// extra of that key from the child.
		Intent intent = data != null ? data : new Intent();
		intent.putExtra("editplaylist", input.getText().toString());
		setResult(20, intent);
		
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	} 
}
