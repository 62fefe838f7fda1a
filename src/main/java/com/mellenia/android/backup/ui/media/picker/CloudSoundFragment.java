/*
 * Lists the device's audio files from the media store in a searchable list, previews a tapped file
 * through a bound media player service, and returns that file to the hosting activity as a
 * ringtone-picker result. setupView starts an async query through SoundAdapter's QueryHandler.
 * Results come back through onQueryComplete to onCursorLoaded, and SoundAdapter.changeCursor keeps
 * the fragment's cursor field identical to the adapter's. Each row shows duration, size, a
 * play-state icon driven by the service's state, and a check mark on the tapped or preselected
 * file. Playback broadcasts redraw the list, and onDestroyView undoes the receiver, binding,
 * playback and cursors that setupView set up.
 */
package com.mellenia.android.backup.ui.media.picker;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.android.common.FileUtils;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.core.service.MediaPlayerService;
import com.mellenia.android.core.service.MediaPlayerService2;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

/**
 * Lists the audio files of the device's media store for picking a sound.
 */
public class CloudSoundFragment extends BaseV4ContextMenuPageFragment {
	
	private SoundAdapter adapter = null;
	/**
	 * Always the cursor the adapter shows, because only SoundAdapter.changeCursor writes it;
	 * onCursorLoaded and the click handler read rows from it.
	 */
	private Cursor cursor = null;
	private String[] projection = null;
	private String searchKeyword = null;
	/**
	 * While true, each async query first asks for at most 100 rows. onCursorLoaded clears it only
	 * when a load yields no cursor, and at that point it queries once more.
	 */
	private boolean firstLoad = true;
	/**
	 * Cursor row of the tapped sound, or -1 when nothing is selected; bindView compares it with
	 * each row's position, and the receiver resets it when playback completes.
	 */
	private int playingPosition = -1;
	private Animation loadingAnimation = null;
	/**
	 * Null until the service connection delivers the binder, and again after onDestroyView;
	 * playFile does nothing while it is null.
	 */
	private MediaPlayerService2 mediaService = null;
	
	/**
	 * Plain file path of a preselected sound, used only to put the check mark on its row until the
	 * user taps a row.
	 */
	private String path = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(this.getResLayout("activity_listview"), container, false);
		return view;
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		Bundle args = this.getArguments();
		if (args != null) {
			this.path = args.getString("path", null);
			if (this.path != null && this.path.startsWith("file")) {
				Uri uri = Uri.parse(this.path);
				this.path = uri.getPath();
			}
		}
		
		// Columns returned by every query; bindView reads title, data, duration and size, and the
		// click handler reads data.
		this.projection = new String[] { 
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Media.DISPLAY_NAME
		};
	}

	@Override
	protected void setupView() {
		
		this.mFragTitleView.setVisibility(View.GONE);
		
		this.mSearchView.setVisibility(View.VISIBLE);
		this.mSearchView.setListener(this.searchListener);
		
		this.loadingAnimation = AnimationUtils.loadAnimation(mContext, this.getResAnim("rotate_loading"));
		// The loading view stays up until onCursorLoaded chooses between the list and the no-data
		// message.
		this.mLoadView.onShowLoadView();
		
		int layout = this.getResLayout("list_item_sound_effect");
		
		// Starts with no cursor and empty column mappings, since bindView fills the row views
		// itself. setFragment must run before any query completes, because the adapter reaches the
		// fragment only through that field.
		this.adapter = new SoundAdapter(mContext, this, layout, null, new String[] {}, new int[] {});
		this.adapter.setFragment(this);
		
		this.mPRListView.setAdapter(this.adapter);
		this.mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
		this.mListView.setSelector(this.getRDraw("list_item_press"));
		this.mListView.setDivider(this.getRDraw("ic_devider_level"));
		this.mListView.setOnItemClickListener(this.itemClickListener);
		
		// The query is async, so the list fills only when QueryHandler.onQueryComplete calls
		// onCursorLoaded.
		this.query(this.adapter.getQueryHandler(), null, true);
		
		// Binding with flags 0 does not create the service, so the preceding startService is what
		// makes it exist for the binding.
		Intent intent = new Intent(this.mContext, MediaPlayerService.class);
		this.mContext.startService(intent);
		
        intent = new Intent(this.mContext, MediaPlayerService.class);
	    this.mContext.bindService(intent, this.serviceConnection, 0);
	    
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.mellenia.android.mediaplayer.asyncopencomplete");
	    filter.addAction("com.mellenia.android.mediaplayer.playbackcomplete");
	    filter.addAction("com.mellenia.android.mediaplayer.progress.buffer");
	    
	    // Must stay paired with the unregisterReceiver in onDestroyView.
	    this.mContext.registerReceiver(this.playerReceiver, filter);
	}

	@Override
    public void onDestroyView() {
		super.onDestroyView();
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so this relies on setupView having run.
		this.mContext.unregisterReceiver(this.playerReceiver);
		this.mContext.unbindService(this.serviceConnection);
	    try {
	        if (this.mediaService != null) {
	            // Stops any sound being previewed; a RemoteException is ignored because the
	            // reference is dropped right after.
	            this.mediaService.stop();
	        }
	    } catch (RemoteException ex) {
	    }
	    this.mediaService = null;
		
		if (this.adapter != null) {
			// The adapter's cursor and this.cursor are normally the same object; both are closed
			// and the field is cleared so nothing reads a closed cursor through it.
			Cursor cursor = this.adapter.getCursor();
			if (cursor != null) {
				cursor.close();
			}
		}
		if (this.cursor != null) {
			this.cursor.close();
		}
		this.cursor = null;
		this.mPRListView.setAdapter(null);
	}
	
	@Override
	protected void onRefreshPage(int what) {
		
	}
	
	/**
	 * Builds the optional name filter from searchKeyword and runs the query through the handler.
	 * In async mode the handler returns null, so nothing reaches onCursorLoaded here; the list is
	 * updated later from onQueryComplete. In sync mode the cursor is returned. A null handler
	 * throws IllegalArgumentException.
	 */
	protected Cursor query(SoundAdapter.QueryHandler queryHandler, String where, boolean queryAsync) {
		Cursor cursor = null;

        if (queryHandler == null) {
            throw new IllegalArgumentException();
        }

        Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (baseUri != null) {
        	
        	String whereClause = null;
        	String[] whereArgs = null;
        	// The keyword is bound as a selection argument, yet % and _ inside it still act as
        	// LIKE wildcards. For "rain" the filter becomes display name LIKE %rain%, and an empty
        	// keyword matches every row with a display name.
        	if (this.searchKeyword != null) {
        		StringBuffer sb = new StringBuffer();
        		sb.append(MediaStore.Audio.Media.DISPLAY_NAME);
        		sb.append(" LIKE ?");
        		whereClause = sb.toString();
        		whereArgs = new String[] { "%" + this.searchKeyword + "%" };
        	}
        	// Rows are ordered by the media store's title key.
        	cursor = queryHandler.query(baseUri, this.projection, whereClause, whereArgs, MediaStore.Audio.Media.TITLE_KEY, queryAsync);
            if (cursor != null && queryAsync) {
            	this.onCursorLoaded(cursor, false);
            }
        } else {
        	this.mListView.setVisibility(View.INVISIBLE);
        	this.mLoadView.onShowNotDataMsgView();
        }

        return cursor;
    }

	/**
	 * Receives every query result. After changeCursor has synced this.cursor, a missing cursor on
	 * the first load clears firstLoad and queries again. A later missing or empty cursor shows the
	 * no-data message. Any rows, or any list header, show the list.
	 */
	public void onCursorLoaded(Cursor cursor, boolean fromAsync) {
		
        if (this.adapter != null) {
        	this.adapter.changeCursor(cursor);
        	
        	if (this.cursor == null) {
        		if (this.firstLoad == true) {
        			this.firstLoad = false;
        			this.query(this.adapter.getQueryHandler(), null, true);
        		} else {
        			this.mListView.setVisibility(View.INVISIBLE);
                	this.mLoadView.onShowNotDataMsgView();
        		}
        	} else {
        		// Header views count as content, so a list with a header stays visible with zero
        		// rows.
        		if (this.cursor.getCount() > 0 || this.mListView.getHeaderViewsCount() > 0) {
        			this.mLoadView.onHideView();
                	this.mListView.setVisibility(View.VISIBLE);
        		} else {
        			this.mListView.setVisibility(View.INVISIBLE);
                	this.mLoadView.onShowNotDataMsgView();
                }
        	}
        }
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
			i = Integer.valueOf(i);
			// Click positions are one ahead of cursor rows: position 3 selects row 2. Position 0
			// gives -1, for which moveToPosition returns false, so the click does nothing.
			CloudSoundFragment.this.playingPosition = i - 1;
			if (CloudSoundFragment.this.cursor.moveToPosition(playingPosition)) {
				
				int dataColumnIndex = CloudSoundFragment.this.cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				final String filePath = CloudSoundFragment.this.cursor.getString(dataColumnIndex);
				
				CloudSoundFragment.this.playFile(filePath);
				
				// Redraws the rows so the play-state icon and check mark move to the new
				// playingPosition.
				CloudSoundFragment.this.adapter.notifyDataSetChanged();
				
				// Clearing the preselected path leaves the check mark only on the tapped row.
				CloudSoundFragment.this.path = null;
				
				if (CloudSoundFragment.this.getActivity() != null) {
					Uri uri = Uri.fromFile(new File(filePath));
					Intent data = new Intent();
					// Each tap overwrites the activity result, so the last tapped sound is the one
					// returned, as a file URI under the ringtone manager's picked-URI extra.
					data.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
					CloudSoundFragment.this.getActivity().setResult(Activity.RESULT_OK, data);
				}
			}
		}
	};
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
        
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the binder in the service interface; taps play nothing until this has run.
			CloudSoundFragment.this.mediaService = MediaPlayerService2.MediaPlayerServiceStub.asInterface(service);
        }

		// The reference is kept after a disconnect and is cleared only in onDestroyView.
		@Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };
    
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        
		@Override
        public void onReceive(Context context, Intent intent) {
			// On open completion, playback starts only while a row is selected. Playback
			// completion stops the service and clears the selection. Every action, buffer progress
			// included, redraws the list so bindView picks up the service's new state.
			String action = intent.getAction();
			if ("com.mellenia.android.mediaplayer.asyncopencomplete".equals(action)) {
				try {
					if (CloudSoundFragment.this.playingPosition != -1) {
						CloudSoundFragment.this.mediaService.start();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				CloudSoundFragment.this.adapter.notifyDataSetChanged();
			} else {
				if ("com.mellenia.android.mediaplayer.playbackcomplete".equals(action)) {
					try {
						if (CloudSoundFragment.this.playingPosition != -1) {
							CloudSoundFragment.this.mediaService.stop();
							CloudSoundFragment.this.playingPosition = -1;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				CloudSoundFragment.this.adapter.notifyDataSetChanged();
			}
        }
    };
	
	private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {
		
		@Override
		public void onSearch(String newText) {
			// Each change replaces the keyword and runs a new async query; QueryHandler's lastArgs
			// lets only the newest one start the full follow-up query.
			CloudSoundFragment.this.searchKeyword = newText;
			CloudSoundFragment.this.query(CloudSoundFragment.this.adapter.getQueryHandler(), null, true);
		}
	};
	
	/**
	 * Stops a frame animation left on a reused row's icon; the instanceof test also rejects null.
	 */
	private void stopLoadingAnimation(ImageView loadImageView) {
		Drawable drawable = loadImageView.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
        	AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
        	animationDrawable.stop();
		}
	}
	
	/**
	 * Stops the current sound, hands the path to the service's dequeue and starts playback; the
	 * open-completion broadcast calls start again. Nothing happens while the service is unbound or
	 * the path is empty, and any failure is only logged.
	 */
	private void playFile(String path) {
		if (this.mediaService != null) {
			if (!TextUtils.isEmpty(path)) {
				try {
		        	this.mediaService.stop();
		        	this.mediaService.dequeue(path);
		        	this.mediaService.start();
		        } catch (Exception ex) {
		            Log.e("MelleniaAPI", "couldn't start playback: " + ex);
		        }
			}
		}
	}
 
	/**
	 * Uses the long format from 3600 seconds up. Five values are passed for the format to choose
	 * from: hours, total minutes, minutes within the hour, total seconds and seconds within the
	 * minute. For 3725 seconds these are 1, 62, 2, 3725 and 5. The Formatter is closed in finally
	 * even if formatting throws.
	 */
	private String formatDuration(Context context, long durationSecond) {
        String durationformat = this.getRString("durationformatshort");

        if (durationSecond >= 3600) {
            durationformat = this.getRString("durationformatlong");
        }

        Formatter f = null;
        try {
        	StringBuilder sb = new StringBuilder();
        	f = new Formatter(sb, Locale.getDefault());
            return f.format(durationformat, 
            		durationSecond / 3600, 
            		durationSecond / 60, 
            		(durationSecond / 60) % 60, 
            		durationSecond, 
            		durationSecond % 60).toString();
        } finally {
            if (f != null) {
            	f.close();
            }
        }
    }
	
	/** Adapter class to handle cursor loading and display. */
    private class SoundAdapter extends SimpleCursorAdapter {

    	/**
    	 * Assigned only by setFragment; changeCursor and onQueryComplete rely on it having run.
    	 */
    	private CloudSoundFragment fragment = null;
        private QueryHandler queryHandler = null;

        public SoundAdapter(Context context, CloudSoundFragment fragment, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            // Every query of the adapter goes through this one handler, so AsyncQueryHandler
            // delivers results on the thread that created it.
            this.queryHandler = new QueryHandler(context.getContentResolver());
        }

        public QueryHandler getQueryHandler() {
        	return this.queryHandler;
        }
        
        public void setFragment(CloudSoundFragment fragment) {
        	this.fragment = fragment;
        }
        
        /**
         * Closes the new cursor when the activity is finishing and keeps the fragment's cursor in sync.
         * 
         * {@inheritDoc}
         */
        @Override
        public void changeCursor(Cursor cursor) {
        	// When the activity is finishing, a newly delivered cursor is closed and replaced by
        	// null, so late results empty the list instead of showing.
        	if (CloudSoundFragment.this.getActivity() != null && CloudSoundFragment.this.getActivity().isFinishing()) {
            	if (cursor != null) {
            		cursor.close();
            		cursor = null;
            	}
            }
        	
        	// Only a different cursor updates the fragment's field and the adapter; the superclass
        	// closes the cursor it replaces.
        	if (cursor != this.fragment.cursor) {
        		this.fragment.cursor = cursor;
                super.changeCursor(cursor);
        	}
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
        	// The view built by the superclass is discarded. The row comes from the named layout,
        	// and its child views are cached in a ViewHolder tag for bindView.
        	super.newView(context, cursor, parent);

        	ViewHolder holder = new ViewHolder();
        	
            View convertView = CloudSoundFragment.this.getRLayout("list_item_sound_effect");
            holder.titleView = (TextView)CloudSoundFragment.this.getRView(convertView, "tv_line1");
            holder.lineView = CloudSoundFragment.this.getRView(convertView, "ll_line2");
            holder.playIcon = (ImageView)CloudSoundFragment.this.getRView(convertView, "iv_play");
            holder.playText = (TextView) CloudSoundFragment.this.getRView(convertView, "tv_play");
            holder.downIcon = (ImageView) CloudSoundFragment.this.getRView(convertView, "iv_down");
            holder.downText = (TextView) CloudSoundFragment.this.getRView(convertView, "tv_down");
            holder.cateText = (TextView) CloudSoundFragment.this.getRView(convertView, "tv_cate");
            holder.infoIcon = (ImageView) CloudSoundFragment.this.getRView(convertView, "iv_info");
            holder.playStateIcon = (ImageView) CloudSoundFragment.this.getRView(convertView, "iv_play_state");
            
            convertView.setTag(holder);
        	
            return convertView;
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            super.bindView(convertView, context, cursor);
            
            // The cursor position is compared with playingPosition, which holds a cursor row and
            // not a list position.
            final int pos = cursor.getPosition();
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            int titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int durationColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int sizeColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            
            final String title = cursor.getString(titleColumnIndex);
            final String filePath = cursor.getString(dataColumnIndex);
            final long durationMS = cursor.getLong(durationColumnIndex);
            final long fileSize = cursor.getLong(sizeColumnIndex);
            
            holder.titleView.setText(title);
            
            // Duration is rounded to the nearest second before formatting: 2499 ms gives 2 s, and
            // 2500 ms gives 3 s.
            holder.playText.setText(CloudSoundFragment.this.getRString("duration") + CloudSoundFragment.this.formatDuration(CloudSoundFragment.this.mContext, (durationMS + 500) / 1000));
            holder.cateText.setText(CloudSoundFragment.this.getRString("file_size") + FileUtils.FormetFileSize(fileSize));
            
          //播放器状态设置
			try {
				// The icon shows only on the selected row, and only while the service's current
				// URL is this row's file. Playing shows the frame animation. A non-negative status
				// without playing shows the rotating loading image. Any other state hides the
				// icon.
				if (CloudSoundFragment.this.playingPosition == pos && CloudSoundFragment.this.mediaService != null && filePath.equals(CloudSoundFragment.this.mediaService.getCurrentUrl())) {
					holder.playStateIcon.setVisibility(View.VISIBLE);
					if (CloudSoundFragment.this.mediaService.isPlaying()) {
						holder.playStateIcon.clearAnimation();
						holder.playStateIcon.setImageResource(getResAnim("anim_playing"));
		        		Drawable drawable = holder.playStateIcon.getDrawable();
		        		if (drawable != null && drawable instanceof AnimationDrawable) {
		        			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
		        			animationDrawable.start();
		        		}
					} else if (CloudSoundFragment.this.mediaService.getStatus() >= 0) {
						stopLoadingAnimation(holder.playStateIcon);
						holder.playStateIcon.setImageDrawable(getRDraw("ic_load_normal"));
						holder.playStateIcon.startAnimation(CloudSoundFragment.this.loadingAnimation);
					} else {
						stopLoadingAnimation(holder.playStateIcon);
						holder.playStateIcon.clearAnimation();
						holder.playStateIcon.setVisibility(View.GONE);
					}
				} else {
					// A reused row may carry either kind of animation from another row, so both
					// are stopped before hiding.
					stopLoadingAnimation(holder.playStateIcon);
					holder.playStateIcon.clearAnimation();
					holder.playStateIcon.setVisibility(View.GONE);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
            
            // Play and download icons are hidden on every row.
            holder.playIcon.setVisibility(View.GONE);
        	holder.downIcon.setVisibility(View.GONE);
            
            // The check mark follows the tapped row, or the preselected path until a tap clears
            // it.
            if (pos == CloudSoundFragment.this.playingPosition || filePath.equals(CloudSoundFragment.this.path)) {
            	holder.infoIcon.setBackground(CloudSoundFragment.this.getRDraw("ic_dui"));
            } else {
            	holder.infoIcon.setBackground(null);
            }
            
        }

        private class QueryHandler extends AsyncQueryHandler {
            
        	class QueryArgs {
                public Uri uri;
                public String[] projection;
                public String selection;
                public String[] selectionArgs;
                public String sortOrder;
            }
        	
        	// the args of the latest search; an older search's full query is not started
        	private QueryArgs lastArgs = null;
        	
        	QueryHandler(ContentResolver res) {
                super(res);
            }

            /**
             * In async mode, starts the query and returns null, keeping the unlimited arguments as
             * the cookie for a possible follow-up. In sync mode, queries through the fragment's
             * content resolver and returns the cursor, or null when there is no resolver.
             */
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, boolean Async) {
            	
            	Cursor cursor = null;
                if (Async) {
                	
                	// The first load is limited to 100 rows; the full query follows once it completes.
                	Uri queryUri = uri;
                	if (CloudSoundFragment.this.firstLoad) {
                		queryUri = uri.buildUpon().appendQueryParameter("limit", "100").build();
                	}
                	
                    // Simply start the query and wait for the results to be posted back for the callback.
                	QueryArgs args = new QueryArgs();
                    // The cookie keeps the URI without the limit, so the follow-up query in
                    // onQueryComplete fetches every row.
                    args.uri = uri;
                    args.projection = projection;
                    args.selection = selection;
                    args.selectionArgs = selectionArgs;
                    args.sortOrder = sortOrder;
                    lastArgs = args;
                    
                    this.startQuery(0, args, queryUri, projection, selection, selectionArgs, sortOrder);
                } else {
                	ContentResolver resolver = CloudSoundFragment.this.mContext.getContentResolver();
                	if (resolver == null) {
                		return null;
                	}
                 
                	cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
                }
                
                return cursor;
            }

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (cookie != null) {
                    // Tell the fragment that the async query has completed.
                	SoundAdapter.this.fragment.onCursorLoaded(cursor, true);
                } else {
                	SoundAdapter.this.fragment.onCursorLoaded(cursor, false);
                }
                
                // With 250 matching files, the limited pass returns 100 rows, which meets the
                // threshold, so a token-1 query with no cookie loads all 250. With 40 files, no
                // follow-up runs. A cookie that is no longer lastArgs belongs to a superseded
                // search and starts nothing.
                if (token == 0 && cookie != null && cookie == lastArgs) {
                	if (cursor != null && !cursor.isClosed() && cursor.getCount() >= 100) {
                		QueryArgs args = (QueryArgs) cookie;
                		this.startQuery(1, null, args.uri, args.projection, args.selection, args.selectionArgs, args.sortOrder);
                	}
                }
            }
        }
    }
    
    /**
     * Child views of one row, cached as that row's tag by newView.
     */
    class ViewHolder {
    	public TextView titleView;
    	public View lineView;
    	public ImageView playIcon;
        public TextView playText;
        public ImageView downIcon;
        public TextView downText;
        public TextView cateText;
        public ImageView infoIcon;
        public ImageView playStateIcon;
    }
}
