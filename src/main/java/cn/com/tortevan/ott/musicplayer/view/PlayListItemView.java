/*
 * Builds one playlist row by inflating view_item into a FrameLayout and holding the song name,
 * artist name, play image and add button it contains. The add button gets a click listener whose
 * body is empty, so tapping it has no visible effect.
 */
package cn.com.tortevan.ott.musicplayer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;

public class PlayListItemView extends FrameLayout {
	private TextView songnameView;
	private TextView artistnameView;
	private ImageButton addButton;
	private ImageView playView;

	public PlayListItemView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Getting the inflater from LAYOUT_INFLATER_SERVICE gives the same result as
	 * LayoutInflater.from, and inflating into this makes the row's views children of the frame.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_item, this);

		songnameView = (TextView) findViewById(R.id.item_song_name);
		artistnameView = (TextView) findViewById(R.id.item_artist_name);
		playView = (ImageView) findViewById(R.id.item_play_image);
		addButton = (ImageButton) findViewById(R.id.item_add_image);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

}
