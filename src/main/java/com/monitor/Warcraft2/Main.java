/*
 * Builds and runs a monitor screen for a game server's status page. The first time the window
 * gains focus, a three-tab interface (players, games, settings) is assembled in code, with every
 * size derived from the root layout's measured dimensions. The load task fetches the page over
 * HTTP and scrapes game names, their ages and player names. Its onPostExecute swaps fresh adapters
 * into the two lists, then raises dialogs and an alert sound for enabled friends who are online,
 * filtered games that are up, and marked games that have disappeared. Friend names, game filters,
 * their enable flags and every setting persist in the "warcraftConfiguration" preferences under
 * numbered keys, edited through UserDataAdapter spinners on the settings tab. A CountDown re-runs
 * the load every refreshTime milliseconds, and the shared loading flag keeps a timer from starting
 * a second load while one runs.
 */
package com.monitor.Warcraft2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps every view, setting and list as a field because the inner adapters, touch listeners, load
 * task and timer all read and write them directly rather than receiving values as arguments.
 */
public class Main extends Activity {
	
	/**
	 * The activity itself, assigned in onCreate; listeners and the load task use it where "this"
	 * would refer to the anonymous or inner object instead.
	 */
	private Activity context;
	
	/**
	 * Title rows above each list; onPostExecute writes "Total: N" into them using the count of the
	 * freshly loaded adapter.
	 */
	private TextView tituloplayers,titulogames;
	/**
	 * The two visible lists. The load task has fields with the same names that hold adapters, so
	 * inside it these views are reached as Main.this.players and Main.this.games.
	 */
	private ListView players,games;
	private Spinner myPlayersSpinner,myGamesSpinner;
	private Spinner soundsSpinner;
	/**
	 * Enable flags restored from preferences when the interface is built and flipped by the check
	 * images; onPostExecute reads them to decide which dialogs appear and whether the alert sound
	 * plays.
	 */
	private boolean myPlayersEnabled,myGamesEnabled,soundEnabled;
	/**
	 * The last alert dialogs shown, kept so that the next load can dismiss one that is still on
	 * screen before building its replacement.
	 */
	private Dialog myPlayersDialog,myGamesDialog;

	/**
	 * Index of the tab on top: 0 players, 1 games, 2 settings. It is persisted under "seleccion"
	 * and decides which context menu is built, whether refresh buttons load, and whether started
	 * games are highlighted.
	 */
	private int seleccion;
	/**
	 * Auto-refresh interval in milliseconds; 0 means off. The seek bar stores its seconds value
	 * times 1000 here, so 30 secs becomes 30000.
	 */
	private int refreshTime; 
	/**
	 * Multiplier applied to textSize for list rows and dialog bodies; the text-size strip sets it
	 * to 0.5, 0.75, 1, 1.5 or 2, with 0.75 as the saved default.
	 */
	private float zoom;
	/**
	 * onCreate stays true until the interface is built, which also silences the seek bar's click
	 * during its initial setProgress. loading is true while a load runs (and after finish), making
	 * a finishing CountDown reschedule instead of loading.
	 */
	private boolean onCreate = true,loading;
	/**
	 * Base font size fitted to "Total:   " in the title row; list rows and dialog bodies use it
	 * multiplied by zoom.
	 */
	private int textSize;
	/**
	 * Font size for the closed spinners' label, fitted to "Friends List" at half the spinner
	 * width.
	 */
	private int spinnerTextSize;
	/**
	 * Games the user marked as started from the context menu. Each load compares the new list
	 * against it to detect games that ended, and GamesAdapter highlights its entries on the games
	 * tab.
	 */
	private ArrayList<String> gamesAlreadyStarted = new ArrayList<String>(); 
	/**
	 * Friends found in the latest load plus names added since; PlayersAdapter colours a row gold
	 * when its exact string is in this list.
	 */
	private ArrayList<String> myPlayersOnline = new ArrayList<String>();
	/**
	 * Player for the chosen alert sound; it is released and recreated whenever the sounds spinner
	 * selection changes, and started by onPostExecute when an alert fires.
	 */
	private MediaPlayer alertSound;
	/**
	 * Game ages parallel to the games adapter: entry i is shown beside game i, and an empty string
	 * means no age is shown.
	 */
	private ArrayList<String> timeList = new ArrayList<String>();

    /**
     * Ad object created in the field initializer with the activity; onResume, onPause and finish
     * drive its lifecycle.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    
    /**
     * The currently scheduled countdown. It stays null until a nonzero refresh time exists and is
     * replaced whenever the interval changes or a load ends; callers cancel the old one first.
     */
    private CountDown autoRefresh;
    
    /**
     * Only prepares the window, volume stream and ad libraries; the visible interface is built
     * later in onWindowFocusChanged.
     */
    @SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

                        
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
            
        setContentView(R.layout.activity_main);
        
        // Dont turnoff screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Audio Stream to control with volume keys
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
                
        // Context declaration (necessary in AsyncTask)
        context = this;
        
        // Initialize AdBuddiz
        AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
        AdBuddiz.cacheAds(this);
        
    }
    
    /**
     * Every dimension below comes from pantalla's width and height, which are nonzero only after
     * layout, so building here gives real sizes where onCreate would see zeros. The onCreate flag
     * stops later focus changes from adding a second copy of everything.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// The interface is built only once, the first time the window gets focus
    	if (onCreate) {
    		
	        // Instance settings
	    	final SharedPreferences settings = getSharedPreferences("warcraftConfiguration", Context.MODE_PRIVATE);
            // This one editor is captured by every listener created below; each change is
            // committed immediately, so nothing is lost if the activity dies.
            final SharedPreferences.Editor editor = settings.edit();
            
            // Used for relative size
            final float density = getResources().getDisplayMetrics().density;

            // Sound declarations
	        @SuppressWarnings("deprecation")
            final SoundPool sPool = new SoundPool(2,AudioManager.STREAM_MUSIC,0);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        	final float volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        	// click1 plays when a control is pressed or turned off, click2 when a change is
        	// confirmed on release.
        	final int click1 = sPool.load(this, R.raw.click1, 1);
        	final int click2 = sPool.load(this, R.raw.click2, 1);
        	
            // Main layout
	        final LinearLayout pantalla = (LinearLayout) findViewById(R.id.pantalla);
    	    // Width budget starts at 90% of the screen width; on a 1000 px wide root this is 900.
    	    int padH = (int) (pantalla.getWidth()*0.9f);
    	    
    		// Warcraft Logo
        	ImageView rotulo = new ImageView(context);
            rotulo.setScaleType(ScaleType.FIT_XY);
            rotulo.setImageResource(R.drawable.warcraft);
            rotulo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Uri uri = Uri.parse("http://en.war2.ru/");
					Intent abrir = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(abrir);
				}
			});
            
            // The logo's height is a quarter of that budget and its width keeps the drawable's
            // aspect ratio: with padw 225 and a 400×100 image the width is 400*225/100 = 900.
            int padw = (int) (padH*0.25f);
            int padv = (int) (10*density);
            pantalla.addView(rotulo,rotulo.getDrawable().getIntrinsicWidth()*padw/rotulo.getDrawable().getIntrinsicHeight(),padw);

            
            // Tab Layout
            padH = (int) (pantalla.getWidth()*0.95);
            padw = pantalla.getHeight()-padw;
    	    final RelativeLayout tabLayout = new RelativeLayout(context);
            tabLayout.setGravity(Gravity.CENTER);
            pantalla.addView(tabLayout,padH,padw);
    	    
    	    LinearLayout opcionesLayout = new LinearLayout(context);
            opcionesLayout.setGravity(Gravity.CENTER);
            opcionesLayout.setOrientation(LinearLayout.HORIZONTAL);
            
            // The option bar is one eighth of the tab area height (1375 → 171) and each of its
            // three options gets a third of the width.
            int padh = (int) (padw*0.125);
            RelativeLayout.LayoutParams parLayout = new RelativeLayout.LayoutParams(padH,padh);
            parLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tabLayout.addView(opcionesLayout,parLayout);
    	    
            // Options creation
            final LinearLayout[] opcion = new LinearLayout[3];
            for (int i=0; i<3; i++) {
            	opcion[i] = new LinearLayout(context);
            	opcion[i].setOrientation(LinearLayout.VERTICAL);
            	opcionesLayout.addView(opcion[i],padH/3,padh);
            	// These ids 0..2 are what the shared touch listener reads to tell which option was
            	// pressed.
            	opcion[i].setId(i);
            }

            // Tab array
            final LinearLayout[] tab = new LinearLayout[3];
			final Resources res = getResources();
            // Create the three tabs (players, games and settings) with their backgrounds
			parLayout = new RelativeLayout.LayoutParams(padH,padw);
			// All three tabs share one LayoutParams and lie on top of each other. Adding them in
			// reverse order leaves tab[0] as the last child, so it is drawn on top at startup;
			// each background is looked up by name, tab1 to tab3.
			for (int i=2; i>=0; i--) {
				
				tab[i] = new LinearLayout(context);
				tab[i].setGravity(Gravity.CENTER);
				tab[i].setOrientation(LinearLayout.VERTICAL);
				tab[i].setBackgroundResource(res.getIdentifier("tab"+Integer.toString(i+1), "drawable", context.getPackageName()));
					
             	tabLayout.addView(tab[i],parLayout);

            }
            
            // Top option list
    		OnTouchListener listener = new OnTouchListener(){
                public boolean onTouch(View v, MotionEvent event) {
                	if (event.getAction() == MotionEvent.ACTION_DOWN) {
                		if (v.getId() == 0 && seleccion!=0) {
                			// Players, Top 1
                	    	tabLayout.removeView(tab[0]);
                	    	tabLayout.addView(tab[0]);
                			seleccion = 0;
                    	} else if (v.getId() == 1 && seleccion!=1) {
                    		// Games, Top 2
                    		tabLayout.removeView(tab[1]);
                	    	tabLayout.addView(tab[1]);
                	    	// The games list is told to redraw because GamesAdapter highlights
                	    	// started games only while seleccion is 1; the redraw happens after
                	    	// the assignment below.
                	    	if (games.getAdapter() != null)
                	    		((GamesAdapter) games.getAdapter()).notifyDataSetChanged();
                			seleccion = 1;
                    	} else if (v.getId() == 2 && seleccion!=2) {
                    		// Settings, Top 3
                    		tabLayout.removeView(tab[2]);
                	    	tabLayout.addView(tab[2]);
                	    	seleccion = 2;
                    	}
                		v.setBackgroundColor(Color.TRANSPARENT);
                		editor.putInt("seleccion", seleccion);
                		editor.commit();
                	}
                	return false;
                }
           };

           // Setting listeners to top options
           for (int i=0; i<3; i++) {
        	   opcion[i].setOnTouchListener(listener);
           }
           
            
	        // ----------------------- TAB 1 ---------------
	        // PLAYERS
            opcionesLayout.bringToFront();
            
            // Top padding of the tab content, below the option bar
            int tabPad = (int) (padh*1.15);
            // A 1-pixel-wide spacer of height tabPad pushes the tab's content below the option
            // bar.
            tab[0].addView(new LinearLayout(context),1,tabPad);
            // Remaining height: subtract the spacer, give 9% of the rest to the title and keep the
            // remainder for the list; 1178 becomes a 106 px title and 1072 px.
            padw -= tabPad;
            padh = (int) (padw*0.09);
            padw -= padh;
            
            tituloplayers = new TextView(context);
            tituloplayers.setGravity(Gravity.CENTER);
            tituloplayers.setTextColor(Color.BLACK);
            tituloplayers.setTypeface(null, Typeface.BOLD_ITALIC);
            // Measured once here and reused for the games title, both lists and the alert dialogs.
            textSize = computeTextSize("Total:   ",padH,padh,density);
            tituloplayers.setTextSize(textSize);
            tab[0].addView(tituloplayers,padH,padh);

            players = new ListView(context);
            players.setCacheColorHint(Color.TRANSPARENT);
            
            // The list is 80% of the tab width and the refresh button's height is a quarter of
            // that, taken off the list height; 950 → 760 wide, button row 190.
            padH = (int) (padH*0.8);
            int boton = padH/4;
            padw -= boton;
            tab[0].addView(players,padH,padw);
            
            // Refresh button
            final ImageView refreshPlayers = new ImageView(context);
            refreshPlayers.setScaleType(ScaleType.FIT_XY);
            refreshPlayers.setBackgroundResource(R.drawable.refresh);
            
            // A 15% margin is kept on each side of the button: row 190 gives pad 28, a button 134
            // high and 1.66 times as wide (222).
            int pad = (int) (boton*0.15f);
            boton = boton - 2*pad;
           
            tab[0].addView(new LinearLayout(context),0,pad/2);
            tab[0].addView(refreshPlayers,(int) (boton*1.66),boton);
            // ACTION_DOWN overlays the pressed image; ACTION_UP clears it and loads unless the
            // settings tab is on top. Returning true consumes ACTION_DOWN so the matching
            // ACTION_UP is delivered here. Without a connection both lists get a placeholder " NO
            // DATA " adapter.
            refreshPlayers.setOnTouchListener(new OnTouchListener(){
                public boolean onTouch(View v, MotionEvent event) {
                	switch(event.getAction()) {
                    
	                	case MotionEvent.ACTION_DOWN: {
		                    refreshPlayers.setImageResource(R.drawable.pressure);
	                		break;
                    
	                	}
	                	case MotionEvent.ACTION_UP: {
                        
	                		refreshPlayers.setImageDrawable(null);
	                		if (seleccion < 2) {
	                			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	                			// Check device has internet connection
	                			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
		                		   load carga = new load();
		            			   carga.execute();
	                			} else {
	                				Toast.makeText(context, "NO INTERNET CONNECTION!", Toast.LENGTH_LONG).show();
	                				PlayersAdapter myArrayAdapter = new PlayersAdapter(context);
		            				myArrayAdapter.add(" NO DATA ");
	                				players.setAdapter(myArrayAdapter);
	                				GamesAdapter myArrayAdapter2 = new GamesAdapter(context);
	                				myArrayAdapter2.add(" NO DATA ");
	                				games.setAdapter(myArrayAdapter2);
	                			}
	                		}
                    }
                }
            	return true;
                }
           });

            
            // TAB 2 -------------------
            // GAMES 
            padH = (int) (pantalla.getWidth()*0.85);
            tab[1].addView(new LinearLayout(context),1,tabPad);
            titulogames = new TextView(context);
            titulogames.setGravity(Gravity.CENTER);
            titulogames.setTextColor(Color.BLACK);
            titulogames.setTypeface(null, Typeface.BOLD_ITALIC);
            titulogames.setTextSize(textSize);
            tab[1].addView(titulogames,padH,padh);
            
            games = new ListView(context);
            games.setCacheColorHint(Color.TRANSPARENT);
            tab[1].addView(games,padH,padw);

            // Refresh button
            final ImageView refreshGames = new ImageView(context);
            refreshGames.setScaleType(ScaleType.FIT_XY);
            refreshGames.setBackgroundResource(R.drawable.refresh);
            tab[1].addView(new LinearLayout(context),0,pad/2);
            tab[1].addView(refreshGames,(int) (boton*1.66),boton);
            // Behaves like the players refresh button: both buttons reload both lists, because one
            // load fills players and games together.
            refreshGames.setOnTouchListener(new OnTouchListener(){
                public boolean onTouch(View v, MotionEvent event) {
                	switch(event.getAction()){
                    
                    case MotionEvent.ACTION_DOWN:
                    {
                    	refreshGames.setImageResource(R.drawable.pressure);
                    	
                    	break;
                    }
	                case MotionEvent.ACTION_UP:
	                {
	            		
	                    refreshGames.setImageDrawable(null);
                		if (seleccion < 2) {
                			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                			// Check device has internet connection
                			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
	                		   load carga = new load();
	            			   carga.execute();
                			} else {
                				Toast.makeText(context, "NO INTERNET CONNECTION!", Toast.LENGTH_LONG).show();
                				PlayersAdapter myArrayAdapter = new PlayersAdapter(context);
	            				myArrayAdapter.add(" NO DATA ");
                				players.setAdapter(myArrayAdapter);
                				GamesAdapter myArrayAdapter2 = new GamesAdapter(context);
                				myArrayAdapter2.add(" NO DATA ");
                				games.setAdapter(myArrayAdapter2);
                			}
                		}
	            	}
	            	}
	            	return true;
                }
              });

            
            // TAB 3 -------------------
            // SETTINGS
        	padw = (int) ((padw + boton/0.8)/5);
            tab[2].addView(new LinearLayout(context),1,tabPad);
            
            LinearLayout fila1 = new LinearLayout(context);
            fila1.setOrientation(LinearLayout.VERTICAL);
            fila1.setGravity(Gravity.CENTER);
            tab[2].addView(fila1,padH,padw);
            
            LinearLayout fila2 = new LinearLayout(context);
            fila2.setOrientation(LinearLayout.HORIZONTAL);
            fila2.setGravity(Gravity.CENTER);
            tab[2].addView(fila2,padH,padw);
            
            LinearLayout fila3 = new LinearLayout(context);
            fila3.setOrientation(LinearLayout.HORIZONTAL);
            fila3.setGravity(Gravity.CENTER);
            tab[2].addView(fila3,padH,padw);

            LinearLayout fila4 = new LinearLayout(context);
            fila4.setOrientation(LinearLayout.HORIZONTAL);
            fila4.setGravity(Gravity.CENTER);
            tab[2].addView(fila4,padH,padw);
            
            LinearLayout fila5 = new LinearLayout(context);
            fila5.setOrientation(LinearLayout.VERTICAL);
            fila5.setGravity(Gravity.CENTER);
            tab[2].addView(fila5,padH,padw);

            // Row size, shared by all the settings rows
            int widthFinal = padH;
            int heightFinal = padw;

            // Auto Refresh Time
            // *****************
            
            // Title
            padv = padw/2;
            padw = padH;
            
            LinearLayout headerRefreshTimeLayout = new LinearLayout(context);
            headerRefreshTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
            headerRefreshTimeLayout.setGravity(Gravity.BOTTOM);
            fila1.addView(headerRefreshTimeLayout,padw,padv);        
           
            // The header image takes 66% of the width at about 10:1. If that is too tall for the
            // half row, the height becomes 60% of the half row and the width 9.33 times it: width
            // 900, half row 40 → 594 wide needs 59, so 24 high by 223 wide.
            padH = (int) (padw*0.66);
            if (padH*0.1 > padv) {
            	padv = (int) (padv*0.6);
            	padH = (int) (padv*9.33);
            } else {
            	padv = (int) (padH*0.1);
            }
    		
            // The seconds label gets 60% of the width left beside the image.
            padw = (int) ((padw-padH)*0.6);
            
            // "Auto Refresh" title
            ImageView headerRefreshTime = new ImageView(context);
            headerRefreshTime.setScaleType(ScaleType.FIT_XY);
            headerRefreshTime.setImageResource(R.drawable.auto_refresh_time);
            headerRefreshTimeLayout.addView(headerRefreshTime,padH,padv);
            
            final TextView secsRefreshTime = new TextView(context);
            secsRefreshTime.setGravity(Gravity.CENTER);
            secsRefreshTime.setTextColor(Color.WHITE);
            secsRefreshTime.setTypeface(null, Typeface.BOLD_ITALIC);
            // Fitted to " 60 secs", the widest value the label can show.
            secsRefreshTime.setTextSize(computeTextSize(" 60 secs",(int) (padw*0.8),padv,density));
            headerRefreshTimeLayout.addView(secsRefreshTime,padw,padv);
            
            // Spacer placed before the header to center it
            LinearLayout.LayoutParams parSpacer = new LinearLayout.LayoutParams((widthFinal-padH-padw)/2,1);
            headerRefreshTimeLayout.addView(new LinearLayout(context),0,parSpacer);
            
            final SeekBar refreshTimeSeekBar = new SeekBar(context);
            
            pad = (int) (10*density);
            refreshTimeSeekBar.setPadding(0, 0, 0, pad);
            // The seek bar spans 90% of the row width; its height is 80% of what the header
            // leaves, plus the bottom padding.
            fila1.addView(refreshTimeSeekBar,(int) (widthFinal*0.9),(int) ((heightFinal-padv)*0.8+pad));

            refreshTimeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            	
            	private int result;
            	
            	@Override
            	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            		// Values below 5 snap to 0 (OFF); others scale by 0.6, so the seek bar's
            		// default range of 100 maps to 3..60 seconds, e.g. 50 → 30 secs and 5 → 3
            		// secs.
            		if (value < 5) {
            			result = 0;
            			seekBar.setProgress(0);
            		} else {
            			result = (int) (value*0.6);
            		}
            		
            		if (result == 0) {
            			// The click and text change happen only when the label is not already "
            			// OFF", so sliding within the OFF zone stays silent; during setup onCreate
            			// is still true and no click plays.
            			if (secsRefreshTime.getText().toString().compareTo(" OFF") != 0) {
            				if (!onCreate)
            					sPool.play(click1,volume,volume,1,0,1);
            				secsRefreshTime.setText(" OFF");
            			}
        	    	} else if (result == 1) {
        	    		secsRefreshTime.setText(Integer.toString(result)+" sec");
        	    	} else {
        	    		secsRefreshTime.setText(Integer.toString(result)+" secs");
        	    	}
            	}

            	// The timer is stopped while dragging so no load fires mid-adjustment.
            	@Override
            	public void onStartTrackingTouch(SeekBar seekBar) {
            		if (autoRefresh != null)
            			autoRefresh.cancel();
            	}

            	@Override
            	public void onStopTrackingTouch(SeekBar seekBar) {
            		// On release the chosen seconds become milliseconds and are saved. A nonzero
            		// value starts a fresh CountDown; OFF leaves the timer cancelled from the drag
            		// start.
            		refreshTime = result*1000;
                	if (result != 0) {
                		sPool.play(click2,volume,volume,1,0,1);
                		autoRefresh = new CountDown(refreshTime);
                	}         		
                	editor.putInt("refreshTime", refreshTime);
                	editor.commit();
            	}
            });       
            
            // Restores the interval, 30000 by default; ms/600 inverts the listener's
            // value*0.6*1000, so 30000 → progress 50 → "30 secs". OFF is labelled explicitly
            // because progress 0 is the seek bar's initial value and setProgress(0) triggers no
            // change callback.
            refreshTime = settings.getInt("refreshTime", 30000);
            refreshTimeSeekBar.setProgress(refreshTime/600);
        	if (refreshTime == 0) {
        		secsRefreshTime.setText(" OFF");
        	} else {
        		autoRefresh = new CountDown(refreshTime);
        	}

            // My Friends List
            // ***************
            
            myPlayersSpinner = new Spinner(context);
            myPlayersSpinner.setId(1001);
            registerForContextMenu(myPlayersSpinner);
            
            String items[];
            Boolean itemsEnabled[];
            int totalElements;
            
            // Friends are stored as Player1..PlayerN with PlayerEnabled1..N and the count in
            // totalPlayers; a missing name reads as "" and a missing flag as enabled.
            totalElements = settings.getInt("totalPlayers", 0);
            items = new String[totalElements];
            itemsEnabled = new Boolean[totalElements];
            for (int i=0; i<totalElements; i++) {
            	items[i] = settings.getString("Player"+Integer.toString(i+1), "");
            	itemsEnabled[i] = settings.getBoolean("PlayerEnabled"+Integer.toString(i+1), true);
            }
            // The adapter puts a header at position 0, so the entry stored under suffix i lands at
            // adapter position i.
            UserDataAdapter adapter = new UserDataAdapter(context,android.R.layout.simple_spinner_item,items,itemsEnabled,true);
            myPlayersSpinner.setAdapter(adapter);
            
            
            // Spinners get 80% of the row width minus the check image, which is 1.25 times the
            // spinner height wide and 0.8 times tall: 900×200 rows give spinner height 160, check
            // 200×128, spinner width 520.
            padw = (int) (widthFinal*0.8);
            padH = (int) (heightFinal*0.8);
            
            int padw2 = (int) (padH*0.8);
            int padH2 = (int) (padH*1.25); 
            
            padw -= padH2;
            
            // Sized so "Friends List" fits half the spinner width and 40% of its height; both
            // UserDataAdapter and SoundsAdapter use it for the closed label.
            spinnerTextSize = computeTextSize("Friends List",(int) (padw*0.5),(float) (padH*0.4),density);
            fila2.addView(myPlayersSpinner,padw,padH);
            
            // Enable checker
            final ImageView myPlayersCheck = new ImageView(context);
            myPlayersCheck.setScaleType(ScaleType.FIT_XY);
            fila2.addView(myPlayersCheck,padH2,padw2);
            myPlayersEnabled = settings.getBoolean("myPlayersEnabled", true);
            if (myPlayersEnabled) {
            	myPlayersCheck.setImageResource(R.drawable.on);
            } else {
            	myPlayersCheck.setImageResource(R.drawable.off);
            }
            // ACTION_DOWN flips the flag with a click, showing "off" when switching off or the
            // pressed "off2" image when switching on. ACTION_UP shows "on" with the confirm click
            // if enabled and saves the flag; consuming the touch is what makes ACTION_UP arrive.
            myPlayersCheck.setOnTouchListener(new OnTouchListener(){
                public boolean onTouch(View v, MotionEvent event) {
                	switch(event.getAction()){
                    
	                    case MotionEvent.ACTION_DOWN:
	                    {
		                    sPool.play(click1,volume,volume,1,0,1);
	                		if (myPlayersEnabled) {
	                			myPlayersCheck.setImageResource(R.drawable.off);
	                    		myPlayersEnabled = false;
	                    	} else {
	                    		myPlayersCheck.setImageResource(R.drawable.off2);
	                    		myPlayersEnabled = true;
	                    	}
	                    	
	                    	break;
	                    }
	    				
	                    case MotionEvent.ACTION_UP:
	                    {
	                    	if (myPlayersEnabled) {
	                    		sPool.play(click2,volume,volume,1,0,1);
	                			myPlayersCheck.setImageResource(R.drawable.on);
	                		}
	                	
	                		editor.putBoolean("myPlayersEnabled", myPlayersEnabled);
	                		editor.commit();
                    	
	                    }
		    		}
		    		return true;
                }
                
              });
            
            // My Games Filter
            // ***************
            
            myGamesSpinner = new Spinner(context);
            // Id 1002 distinguishes this spinner in onCreateContextMenu; its entries use the
            // Game/GameEnabled/totalGames keys in the same numbered scheme as friends.
            myGamesSpinner.setId(1002);
            registerForContextMenu(myGamesSpinner);
            
            totalElements = settings.getInt("totalGames", 0);
            items = new String[totalElements];
           	itemsEnabled = new Boolean[totalElements];
            for (int i=0; i<totalElements; i++) {
            	items[i] = settings.getString("Game"+Integer.toString(i+1), "");
            	itemsEnabled[i] = settings.getBoolean("GameEnabled"+Integer.toString(i+1), true);
            }
            adapter = new UserDataAdapter(context,android.R.layout.simple_spinner_item,items,itemsEnabled,false);
            myGamesSpinner.setAdapter(adapter);
            fila3.addView(myGamesSpinner,padw,padH);
            
            // Enable checker
            final ImageView myGamesCheck = new ImageView(context);
            myGamesCheck.setScaleType(ScaleType.FIT_XY);
            fila3.addView(myGamesCheck,padH2,padw2);
            myGamesEnabled = settings.getBoolean("myGamesEnabled", true);
            if (myGamesEnabled) {
            	myGamesCheck.setImageResource(R.drawable.on);
            } else {
            	myGamesCheck.setImageResource(R.drawable.off);
            }
            // Same press/release toggle as the friends check, saving myGamesEnabled.
            myGamesCheck.setOnTouchListener(new OnTouchListener(){
            	public boolean onTouch(View v, MotionEvent event) {
            		switch(event.getAction()){

            		case MotionEvent.ACTION_DOWN:
            		{
            			sPool.play(click1,volume,volume,1,0,1);
            			if (myGamesEnabled) {
            				myGamesCheck.setImageResource(R.drawable.off);
            				myGamesEnabled = false;
            			} else {
            				myGamesCheck.setImageResource(R.drawable.off2);
            				myGamesEnabled = true;
            			}

            			break;
            		}

            		case MotionEvent.ACTION_UP:
            		{
            			if (myGamesEnabled) {
		                    sPool.play(click2,volume,volume,1,0,1);
		                	myGamesCheck.setImageResource(R.drawable.on);
		                }
		            	
		                editor.putBoolean("myGamesEnabled", myGamesEnabled);
		                editor.commit();
		                
            		}
            		}
            		return true;
            	}

            });

            // Sound Selector
            // **************
            
            soundsSpinner = new Spinner(context);
            
            // Names and raw resource ids are paired by index, 23 of each; SoundsAdapter builds one
            // Sound per pair, so both arrays must keep the same order and length.
            final String[] soundName = {"Building", "Building Explosion", "Burning", "Error", "Eye Of Killrog", "Eye Of Killrog Move", "Fire Hit",
            		"Human Capture", "Human Rescue", "Orc Capture", "Orc Rescue", "Pig", "Pig Pissed", "Raise Dead", "Runes", "Seal", "Seal Pissed", "Sheep",
            		"Sheep Pissed", "Skeleton Death", "Skeleton Move", "Warthog", "Warthog Pissed"};
            	
            final int[] soundId = {R.raw.building, R.raw.building_explosion, R.raw.burning, R.raw.error, R.raw.eye_of_killrog, R.raw.eye_of_killrog_move, R.raw.firehit,
            		R.raw.human_capture, R.raw.human_rescue, R.raw.orc_capture, R.raw.orc_rescue, R.raw.pig, R.raw.pig_pissed, R.raw.raise_dead, R.raw.runes, R.raw.seal, R.raw.seal_pissed, R.raw.sheep,
            		R.raw.sheep_pissed, R.raw.skeleton_death, R.raw.skeleton_move, R.raw.warthog, R.raw.warthog_pissed};
            	
            SoundsAdapter adapter2 = new SoundsAdapter(context,android.R.layout.simple_spinner_item,soundName,soundId);

            
            soundsSpinner.setAdapter(adapter2);
            // Each selection releases the previous player before creating one for the chosen
            // resource, so only one alert player exists, and the position is saved.
            soundsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					if (alertSound != null) {
						alertSound.release();
					}
					alertSound = MediaPlayer.create(context,((SoundsAdapter) parent.getAdapter()).getItem(position).id());
					editor.putInt("soundSelection", position);
        			editor.commit();
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
            	
            });
            // Restores the saved position, default 8 ("Human Rescue"); the resulting
            // onItemSelected is what creates alertSound.
            soundsSpinner.setSelection(settings.getInt("soundSelection",8));
            fila4.addView(soundsSpinner,padw,padH);
            
            // Enable checker
            final ImageView soundsCheck = new ImageView(context);
            soundsCheck.setScaleType(ScaleType.FIT_XY);
            fila4.addView(soundsCheck,padH2,padw2);
            soundEnabled = settings.getBoolean("soundEnabled", true);
            if (soundEnabled) {
            	soundsCheck.setImageResource(R.drawable.on);
            } else {
            	soundsCheck.setImageResource(R.drawable.off);
            }
            soundsCheck.setOnTouchListener(new OnTouchListener(){
            	public boolean onTouch(View v, MotionEvent event) {
            		switch(event.getAction()){

		                case MotionEvent.ACTION_DOWN:
		                {
		                    sPool.play(click1,volume,volume,1,0,1);
		                	if (soundEnabled) {
         		    			soundsCheck.setImageResource(R.drawable.off);
	                    		soundEnabled = false;
	                    	} else {
	                    		soundsCheck.setImageResource(R.drawable.off2);
	                    		soundEnabled = true;
	                    	}
	                    	
	                    	break;
	                    }
	    				
	                    case MotionEvent.ACTION_UP:
	                    {
	                    	if (soundEnabled) {
	                    		sPool.play(click2,volume,volume,1,0,1);
	                			soundsCheck.setImageResource(R.drawable.on);
	                		}
	                	
	                		editor.putBoolean("soundEnabled", soundEnabled);
	                		editor.commit();
                    	
	                    }
            		}
            		return true;
            	}

            });
            
            // Text Size
            // *********

            padH = (int) (widthFinal*0.9);
            padw = (int) (heightFinal*0.75);
            
            if (padw*4.62 > padH) {
            	padw = (int) (padH*0.216);
            } else {
            	padH = (int) (padw*4.62);
            }

        	// Whatever row height the strip leaves goes to the "Text Size" title below it.
        	padv = heightFinal - padw;
            
            RelativeLayout textSizeLayout = new RelativeLayout(context);
            fila5.addView(textSizeLayout,padH,padw);
            
            // Images
            ImageView textSizeSelector = new ImageView(context);
            textSizeSelector.setScaleType(ScaleType.FIT_XY);
            textSizeSelector.setImageResource(R.drawable.text_size0);
            final ImageView selector = new ImageView(context);
            selector.setScaleType(ScaleType.FIT_XY);
            // The overlay image marks the saved zoom; any value other than the four listed shows
            // the largest mark.
            zoom = settings.getFloat("zoom", 0.75f);
    		if (zoom == 0.5) {
    			selector.setImageResource(R.drawable.text_size1);
    		} else if (zoom == 0.75) {
    			selector.setImageResource(R.drawable.text_size2);
    		} else if (zoom == 1) {
    			selector.setImageResource(R.drawable.text_size3);
    		} else if (zoom == 1.5) {
    			selector.setImageResource(R.drawable.text_size4);
    		} else {
    			selector.setImageResource(R.drawable.text_size5);
    		}
            RelativeLayout.LayoutParams parSelector = new RelativeLayout.LayoutParams(padH,padw);
            parSelector.addRule(RelativeLayout.CENTER_IN_PARENT);
            textSizeLayout.addView(textSizeSelector,parSelector);
            textSizeLayout.addView(selector,parSelector);
            
            // Five touch zones split at 1/8, 3/8, 5/8 and 7/8 of the strip: width 693 gives 86.6,
            // 259.9, 433.1 and 606.4, so a touch at x = 300 selects zoom 1.
            final float[] division = new float[4];
            division[0] = (float) (padH/8.0);
            division[1] = 3*division[0];
            division[2] = 5*division[0];
            division[3] = 7*division[0];
            // DOWN and MOVE only move the marker and set zoom; on UP both lists rebuild their rows
            // with the new size and zoom is saved. The casts expect both lists to hold adapters
            // already.
            textSizeLayout.setOnTouchListener(new OnTouchListener(){
            	private float x;
                public boolean onTouch(View v, MotionEvent event) {
                	switch(event.getAction()){
                    
                    case MotionEvent.ACTION_DOWN:  
                    {
                    	x = event.getX();
                    	if (x < division[0]) {
                    		selector.setImageResource(R.drawable.text_size1);
                    		zoom = 0.5f;
                    	} else if (x < division[1]) {
                    		selector.setImageResource(R.drawable.text_size2);
                        	zoom = 0.75f;
                    	} else if (x < division[2]) {
            				selector.setImageResource(R.drawable.text_size3);
                        	zoom = 1;
                    	} else if (x < division[3]) {
                    		selector.setImageResource(R.drawable.text_size4);
                        	zoom = 1.5f;
                    	} else {
                    		selector.setImageResource(R.drawable.text_size5);
                        	zoom = 2.0f;
                    	}
                    	break;
                    }
	                case MotionEvent.ACTION_MOVE:  
	                {
	                	x = event.getX();
	                	if (x < division[0]) {
	                		selector.setImageResource(R.drawable.text_size1);
	                		zoom = 0.5f;
	                	} else if (x < division[1]) {
	                		selector.setImageResource(R.drawable.text_size2);
	                    	zoom = 0.75f;
	                	} else if (x < division[2]) {
	        				selector.setImageResource(R.drawable.text_size3);
	                    	zoom = 1;
	                	} else if (x < division[3]) {
	                		selector.setImageResource(R.drawable.text_size4);
	                    	zoom = 1.5f;
	                	} else {
	                		selector.setImageResource(R.drawable.text_size5);
	                    	zoom = 2.0f;
	                	}
	                	break;
	                }
	                case MotionEvent.ACTION_UP:
	                {	
                    	((PlayersAdapter) players.getAdapter()).notifyDataSetChanged();
                    	((GamesAdapter) games.getAdapter()).notifyDataSetChanged();
                		editor.putFloat("zoom", zoom);
                		editor.commit();
                		break;
                	}
                	}
                	return true;
                }
            });
            
            TextView titleTextSize = new TextView(context);
            titleTextSize.setTextColor(Color.WHITE);
            titleTextSize.setTypeface(null, Typeface.BOLD_ITALIC);
            titleTextSize.setGravity(Gravity.CENTER);
            titleTextSize.setTextSize(computeTextSize("Text Size",widthFinal,padv,density));
            titleTextSize.setText("Text Size");
            fila5.addView(titleTextSize,widthFinal,padv);

            // Initialize the selected tab
            seleccion = settings.getInt("seleccion", 0);
            if (seleccion != 0) {
            	if (seleccion == 1) {
            		tabLayout.removeView(tab[1]);
        	    	tabLayout.addView(tab[1]);
            	} else {
            		tabLayout.removeView(tab[2]);
        	    	tabLayout.addView(tab[2]);
            	}
            }
        	
            // Start loading data before start
        	ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// Check device has internet connection
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
	    	    load carga = new load();
	            carga.execute();
			} else {
				Toast.makeText(context, "NO INTERNET CONNECTION!", Toast.LENGTH_LONG).show();
				PlayersAdapter myArrayAdapter = new PlayersAdapter(context);
				myArrayAdapter.add(" NO DATA ");
				players.setAdapter(myArrayAdapter);
				GamesAdapter myArrayAdapter2 = new GamesAdapter(context);
				myArrayAdapter2.add(" NO DATA ");
				games.setAdapter(myArrayAdapter2);
			}
        
			// Cleared last so the seek bar's setup callbacks above still saw onCreate true and
			// stayed silent.
			onCreate = false;
		}
    	
    }

    
       /**
        * One spinner entry: a name plus an enable flag; the header rows are Elements too and are
        * always created enabled.
        */
       public class Element {
    	
    	private String name;
    	private Boolean enabled;
    	
    	public Element(String name, Boolean enabled) {
    		this.name= name;
    		this.enabled = enabled;
    	}
    	
    	public String name() {
    		return name;
    	}

    	public boolean enabled() {
    		// The Boolean is unboxed here, so a null flag would throw.
    		return enabled;
    	}

    	public void enabled(boolean enabled) {
    		this.enabled = enabled;
    	}

    }
    
    /**
     * Backs the friends and games spinners. Position 0 is a header that shows as an add-new row;
     * positions 1..N mirror preference keys with the same numeric suffix, and isPlayer chooses the
     * Player or Game key prefix.
     */
    public class UserDataAdapter extends ArrayAdapter<Element>{

    	/**
    	 * Drop-down sizes are computed once, on the first call whose parent has a nonzero size;
    	 * computeSize then stays false.
    	 */
    	private boolean computeSize=true;
    	private int pad;
    	private int titleWidth;
    	private int titleHeight;
    	private int imageSize;
    	private int imageSize2;
    	private LinearLayout.LayoutParams params;
    	private boolean isPlayer;
    	private int textSize;
    	
    	/**
    	 * The header is added before the stored entries, which keeps adapter position and key
    	 * suffix equal.
    	 */
    	public UserDataAdapter(Activity context, int textViewResourceId, String[] items, Boolean[] itemsEnabled, boolean myPlayer) {
    		super(context,textViewResourceId,new ArrayList<Element>());
    		if (myPlayer) {
    			add(new Element("Friends List",true));
    		} else {
    			add(new Element("Games List",true));
    		}
    		
    		isPlayer = myPlayer;
    		
    		for (int i=0; i<items.length;i++) {
    			add(new Element(items[i],itemsEnabled[i]));
    		}
    	}
    	
    	/**
    	 * The closed spinner always shows the header's name, whatever is selected; a recycled view
    	 * is returned unchanged since its text never varies.
    	 */
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		
    		if (v == null) {
    			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = vi.inflate(R.layout.list_item_layout, null);
    			
    			final TextView text = (TextView) v.findViewById(R.id.textView);
    			text.setTextSize(spinnerTextSize);
    			text.setTextColor(Color.WHITE);
    			text.setTypeface(null, Typeface.BOLD_ITALIC);
    			text.setGravity(Gravity.CENTER);
    			
    			text.setText(getItem(0).name());

    		}
    		
    		return v;
    	}
    		
    	
    	/**
    	 * Until the parent has a size, every dimension stays 0 and params null, so rows built then
    	 * get zero-size images and no name text. Parent width 800 gives a 600×186 title image, pad
    	 * 16, 64 px toggle, 160 px delete icon and a 560×160 name.
    	 */
    	@SuppressWarnings("deprecation")
    	@Override
        public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
    		 
    		if (computeSize) {
    			if (parent != null && parent.getWidth() != 0 && parent.getHeight() != 0) {
    				titleWidth = (int) (parent.getWidth()*0.75);
	    			titleHeight = (int) (titleWidth*0.31);
	    			imageSize = (int) (parent.getWidth()*0.1);
	    			pad = (int) (imageSize*0.2);
	    			imageSize -= pad;
	    			imageSize2 = (int) (parent.getWidth()*0.2);
	    			params = new LinearLayout.LayoutParams((int) (parent.getWidth()*0.7),imageSize2);
	    			textSize = computeTextSize("AAAAAAAAAAAAAAA",parent.getWidth(),(float) (imageSize2*0.5),getResources().getDisplayMetrics().density);
	    			computeSize = false;
    			}
    		}
    		
    		LayoutInflater inflater = context.getLayoutInflater();
            View row;
            LinearLayout rowLayout;
            // The header row becomes a large add-new image whose click opens the matching input
            // dialog.
            if (position==0) {
            	row = inflater.inflate(R.layout.new_item_spinner_layout, parent, false);
                rowLayout = (LinearLayout) row.findViewById(R.id.rowLayout);
            	ImageView addNew = new ImageView(context);
	            addNew.setScaleType(ScaleType.FIT_XY);
	            addNew.setAdjustViewBounds(true);
	            addNew.setImageResource(R.drawable.add_new);
	            rowLayout.addView(addNew, titleWidth, titleHeight);
	            if (isPlayer) {
	            	row.setOnClickListener(new OnClickListener() {
	            		@Override
	            	    public void onClick(View view) {
			            	newPlayer();
	            		}
	            	});
	            } else {
	            	row.setOnClickListener(new OnClickListener() {
	            		@Override
	            	    public void onClick(View view) {
			            	newGame();
	            		}
	            	});
	            }
            	
            } else {
                // Entry rows hold a spacer, an enable toggle, the name and a delete icon, inflated
                // fresh on every call.
                row = inflater.inflate(R.layout.spinner_layout, parent, false);
                rowLayout = (LinearLayout) row.findViewById(R.id.rowLayout);
                final Element element = getItem(position);
                final ImageView enabled = new ImageView(context);
                enabled.setScaleType(ScaleType.FIT_XY);
	            if (element.enabled()) {
	            	enabled.setBackgroundResource(R.drawable.enabled);
	            } else {
	            	enabled.setBackgroundResource(R.drawable.disabled);
	            }
	            rowLayout.addView(new LinearLayout(context),pad,1);
	            rowLayout.addView(enabled,imageSize,imageSize);
	            // Releasing the toggle flips the entry, redraws the list and saves the flag under
	            // prefix+"Enabled"+position, which matches the stored suffix because of the header
	            // at 0.
	            enabled.setOnTouchListener(new OnTouchListener(){
                    public boolean onTouch(View v, MotionEvent event) {
                    	switch(event.getAction()){
                        
                        case MotionEvent.ACTION_DOWN:       
                        {
                        	enabled.setImageResource(R.drawable.pressure2);
                        	break;
                        }
	                	case MotionEvent.ACTION_UP:
	                	{
                    		
		                    enabled.setImageDrawable(null);
	                		
	                		element.enabled(!element.enabled());
	                		notifyDataSetChanged();
	                		
	                		SharedPreferences.Editor editor = getSharedPreferences("warcraftConfiguration", Context.MODE_PRIVATE).edit();
	                		if (isPlayer) {
	                			editor.putBoolean("PlayerEnabled"+Integer.toString(position), element.enabled);
	                		} else {
	                			editor.putBoolean("GameEnabled"+Integer.toString(position), element.enabled);
	                		}
	                		editor.commit();
	                    	
	                		break;
	                	}
                	}
                	return true;
                }
              });
                TextView text = new TextView(context);

                text.setGravity(Gravity.CENTER);
                text.setTypeface(null, Typeface.BOLD);
                text.setSingleLine(true);
                text.setText(getItem(position).name());
                
                // Disabled entries are drawn grey so they stand out from the black enabled names.
                if (element.enabled()) {
                	text.setTextColor(Color.BLACK);
                } else {
                	text.setTextColor(Color.LTGRAY);
                }
                text.setTextSize(textSize);
                if (params != null) {
                	rowLayout.addView(text,params);
                }

                final ImageView borrar = new ImageView(context);
        		
        		borrar.setScaleType(ScaleType.FIT_XY);
				borrar.setImageResource(R.drawable.delete);
				rowLayout.addView(borrar, imageSize2, imageSize2);
	            // Deleting shifts every later entry's keys down one and drops the last pair.
	            // Header,A,B,C with B (position 2) deleted: count 3, total 2, Player2 = C, Player3
	            // removed, totalPlayers 2.
	            borrar.setOnClickListener(new OnClickListener() {
		            	@Override
		            	public void onClick(View view) {
		            		remove(getItem(position));

		                    SharedPreferences.Editor editor = getSharedPreferences("warcraftConfiguration", Context.MODE_PRIVATE).edit();
		                    int total = getCount()-1;
		                    if (isPlayer) {
			                    editor.putInt("totalPlayers", total);
			                    for (int i=position; i<=total;i++) {
			                    	editor.putString("Player"+Integer.toString(i), getItem(i).name());
			                    	editor.putBoolean("PlayerEnabled"+Integer.toString(i), getItem(i).enabled());
			                    }
			                    editor.remove("Player"+Integer.toString(total+1));
			                    editor.remove("PlayerEnabled"+Integer.toString(total+1));
		                    } else {
		                    	editor.putInt("totalGames", total);
			                    for (int i=position; i<=total;i++) {
			                    	editor.putString("Game"+Integer.toString(i), getItem(i).name());
			                    	editor.putBoolean("GameEnabled"+Integer.toString(i), getItem(i).enabled());
			                    }
			                    editor.remove("Game"+Integer.toString(total+1));
			                    editor.remove("GameEnabled"+Integer.toString(total+1));
		                    }
		                    editor.commit();
		            	}
	            });
	            
            }
            return row;
        }
    	
    	/**
    	 * Removes every entry but the header along with their keys; with three entries the count
    	 * is 4, so item 1 is removed three times and suffixes 1..3 are deleted, then
    	 * "totalPlayers" or "totalGames" is set to 0.
    	 */
    	@Override
    	public void clear() {
    		SharedPreferences.Editor editor = getSharedPreferences("warcraftConfiguration", Context.MODE_PRIVATE).edit();
    		String header;
    		if (isPlayer) {
    			header = "Player";
    		} else {
    			header = "Game";
    		}
    		int total = getCount();
    		for (int i=1; i<total; i++) {
    			remove(getItem(1));
    			editor.remove(header+Integer.toString(i));
    			editor.remove(header+"Enabled"+Integer.toString(i));
    		}
            editor.putInt("total"+header+"s", 0);
            editor.commit();
    	}

    }

    /**
     * Rows of the players list, built from plain strings; friends currently listed in
     * myPlayersOnline are drawn gold.
     */
    public class PlayersAdapter extends ArrayAdapter<String>{
    	
    	public PlayersAdapter(Activity context) {

    		super(context,0,new ArrayList<String>());
    	}
    		
    	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		
    		if (v == null) {
    			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = vi.inflate(R.layout.list_item_layout, null);
    		}
    		
    		final String item = getItem(position);
    		
		    // Each row's id is set to its position so onCreateContextMenu can look the name up; a
		    // tap opens the same context menu as a long press.
		    if (item != null) {
			    	
			    TextView text = (TextView) v.findViewById(R.id.textView);
			    // The base size times the chosen zoom, e.g. 20 × 1.5 = 30.
			    text.setTextSize(textSize*zoom);
			    if (myPlayersOnline.contains(item)) {
			    	text.setTextColor(Color.rgb(245, 205, 75));
			    } else {
			    	text.setTextColor(Color.WHITE);
			    }
			    text.setTypeface(null, Typeface.BOLD);
			    text.setGravity(Gravity.CENTER);
			    text.setSingleLine(true);
			    text.setText(item);
			    v.setId(position);
			    registerForContextMenu(v);
		    }
		    
		    v.setOnClickListener(new OnClickListener() {
        		@Override
            	public void onClick(View v) {
	            	openContextMenu(v);
        		}
    		});

		    return v;
    	}
    }

    /**
     * Rows of the games list; started games are gold only while the games tab is on top, and an
     * age from timeList at the same index is appended in brackets.
     */
    public class GamesAdapter extends ArrayAdapter<String>{
    	    
    	public GamesAdapter(Activity context) {

    		super(context,0,new ArrayList<String>());
    	}
    		
    	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		
    		if (v == null) {
    			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = vi.inflate(R.layout.list_item_layout, null);
    		}
    		
    		final String item = getItem(position);
    		
		    if (item != null) {
			    	
			    TextView text = (TextView) v.findViewById(R.id.textView);
			    text.setTextSize(textSize*zoom);
			    if (seleccion == 1 && gamesAlreadyStarted.contains(item)) {
			    	text.setTextColor(Color.rgb(245, 205, 75));
			    } else {
			    	text.setTextColor(Color.WHITE);
			    }
			    text.setTypeface(null, Typeface.BOLD);
			    text.setGravity(Gravity.CENTER);
			    text.setSingleLine(true);
			    String time = null;
			    if (position < timeList.size())
			    	time = timeList.get(position);
			    // Produces "name (5 secs)" when an age exists and just the name otherwise.
			    text.setText(item+((time!=null && time!="")?" ("+time+")":""));
			    v.setId(position);
			    registerForContextMenu(v);
		    }
		    
		    v.setOnClickListener(new OnClickListener() {
        		@Override
            	public void onClick(View v) {
	            	openContextMenu(v);
        		}
    		});

		    return v;
    	}
    }

    
    
/**
 * Opens a text dialog for a friend's name. The same keyboard runnable is posted when the dialog
 * opens and again after either button, so the soft keyboard is toggled on for typing and off
 * afterwards.
 */
public void newPlayer() {
    	    	
    final EditText nameTextView = new EditText(context);
    nameTextView.requestFocus();
    final Runnable r = new Runnable() {
        public void run() {
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(nameTextView.getWindowToken(), 0);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    };
    
    final Handler h = new Handler();
    h.postDelayed(r, 100);

    new AlertDialog.Builder(context)
    .setTitle("Add nick-name")
    .setView(nameTextView)
    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, int whichButton) {
        	h.postDelayed(r, 10);
        	addNewPlayer(nameTextView.getText().toString());
        }
    })
    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, int whichButton) {
        	h.postDelayed(r, 10);
        }
    }).show();
    }

    /**
     * Duplicates are found by case-insensitive comparison against every entry, the header
     * included. count−1 is both the new total and the new key suffix: header plus 2 friends
     * becomes count 4, so "Player3" and totalPlayers 3; no enable key is written, so reloads read
     * the default true.
     */
    public void addNewPlayer(final String nickName) {
    	boolean alreadyInList = false;
		int i=0;
		UserDataAdapter adapter = (UserDataAdapter) myPlayersSpinner.getAdapter();
		while (!alreadyInList && i<adapter.getCount()) {
			if (nickName.toLowerCase().equals(adapter.getItem(i).name().toLowerCase()))
				alreadyInList = true;
			i++;
		}
		
		if (!alreadyInList) {
    		adapter.add(new Element(nickName,true));
    		adapter.notifyDataSetChanged();
    		
    		SharedPreferences.Editor editor = getSharedPreferences("warcraftConfiguration", Context.MODE_PRIVATE).edit();
    		int last = adapter.getCount()-1;
    		editor.putInt("totalPlayers", last);
    		editor.putString("Player"+Integer.toString(last), nickName);
            editor.commit();
            
            // The new friend is added to the online list at once so a matching row in the players
            // list turns gold without waiting for a reload.
            myPlayersOnline.add(nickName);
            ((PlayersAdapter) players.getAdapter()).notifyDataSetChanged();
            
    	} else {
    		Toast.makeText(context, "PLAYER ALREADY IN LIST !", Toast.LENGTH_LONG).show();
    	}

    }
    
/**
 * Same dialog flow as newPlayer, feeding addNewGame.
 */
public void newGame() {
    	    	
    final EditText gameTextView = new EditText(context);
    gameTextView.requestFocus();
    final Runnable r = new Runnable() {
        public void run() {
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(gameTextView.getWindowToken(), 0);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    };
    
    final Handler h = new Handler();
    h.postDelayed(r, 100);

    new AlertDialog.Builder(context)
    .setTitle("Add game filter")
    .setView(gameTextView)
    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, int whichButton) {
        	h.postDelayed(r, 10);
        	addNewGame(gameTextView.getText().toString());
        }
    })
    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, int whichButton) {
        	h.postDelayed(r, 10);
        }
    }).show();
    }
    
    /**
     * Same duplicate check and key scheme as addNewPlayer, using the Game keys and totalGames; the
     * games list is not redrawn here.
     */
    public void addNewGame(final String gameName) {
    	boolean alreadyInList = false;
		int i=0;
		UserDataAdapter adapter = (UserDataAdapter) myGamesSpinner.getAdapter();
		while (!alreadyInList && i<adapter.getCount()) {
			if (gameName.toLowerCase().equals(adapter.getItem(i).name().toLowerCase()))
				alreadyInList = true;
			i++;
		}
		
		if (!alreadyInList) {
    		adapter.add(new Element(gameName,true));
    		adapter.notifyDataSetChanged();

    		SharedPreferences.Editor editor = getSharedPreferences("warcraftConfiguration", Context.MODE_PRIVATE).edit();
    		int last = adapter.getCount()-1;
    		editor.putInt("totalGames", last);
    		editor.putString("Game"+Integer.toString(last), gameName);
            editor.commit();
    	} else {
    		Toast.makeText(context, "GAME ALREADY IN LIST !", Toast.LENGTH_LONG).show();
    	}

    }
    
    

    /**
     * The menu depends on which view was pressed. The two spinners offer "clear" only on the
     * settings tab; list rows use seleccion to tell which list they belong to and their id as the
     * row position. Menu handlers return false so normal menu handling continues.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == myPlayersSpinner.getId()) {
        	if (seleccion==2) {
        		menu.setHeaderTitle("Delete");
        		MenuItem borrarTodo = menu.add("Clear friends list?");
        		borrarTodo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        			@Override
        			public boolean onMenuItemClick(MenuItem item) {
        				((UserDataAdapter) myPlayersSpinner.getAdapter()).clear();
        				return false;
        			}
        		});
            
        		// Cancel
        		menu.add("Cancel");
        	}
        } else if (v.getId() == myGamesSpinner.getId()) {
        	if (seleccion==2) {
        		menu.setHeaderTitle("Delete");
        		MenuItem borrarTodo = menu.add("Clear games list?");
        		borrarTodo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        			@Override
        			public boolean onMenuItemClick(MenuItem item) {
        				((UserDataAdapter) myGamesSpinner.getAdapter()).clear();
        				return false;
        			}
        		});
            
        		// Cancel
        		menu.add("Cancel");
        	}
        } else if (seleccion==0) {
			// v.getId() is the position stored by PlayersAdapter.getView, so this is the pressed
			// row's text.
			final String name = players.getAdapter().getItem(v.getId()).toString();
			menu.setHeaderTitle(name);
			MenuItem addPlayer = menu.add("Add Player to List");
			
			addPlayer.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
			    public boolean onMenuItemClick(MenuItem item) {
					addNewPlayer(name);
					return false;
			    }
			});
			
			// Cancel
			menu.add("Cancel");
		} else if (seleccion==1) {
			final String game = games.getAdapter().getItem(v.getId()).toString();
			menu.setHeaderTitle(game);
			MenuItem markStarted;
			boolean started;
			// The label and the action are fixed when the menu is built: wasStarted records
			// whether the game was marked, and the click either removes or adds it.
			if (gamesAlreadyStarted.contains(game)) {
				markStarted = menu.add("Unmark as started");
				started = true;
			} else {
				markStarted = menu.add("Mark as started");
				started = false;
			}
			final boolean wasStarted=started;
			markStarted.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
			    public boolean onMenuItemClick(MenuItem item) {
					if (wasStarted) {
						gamesAlreadyStarted.remove(game);
					} else {
						gamesAlreadyStarted.add(game);
					}
                	((GamesAdapter) games.getAdapter()).notifyDataSetChanged();
                	return false;
			    }
			});
			// Adds the whole game title as a filter, which then matches any game whose name
			// contains it.
			MenuItem addGame = menu.add("Add Game to List");
			
			addGame.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
			    public boolean onMenuItemClick(MenuItem item) {
					addNewGame(game);
					return false;
			    }
			});
			
			// Cancel
			menu.add("Cancel");
		}
    }
    
    
    /**
     * Grows the font one step at a time from 6 until the measured text, scaled by density, reaches
     * 90% of the width or 60% of the height, and returns the size at which the loop stopped; a 100
     * px wide slot is tested against a 90 px limit.
     */
    public int computeTextSize(String text, float padw, float padH, float screenDensity) {
    	// This method returns the maximum size of text that can be inserted in the screen at
    	// resolution padw,padH
    	
    	// Widget paint to extract size of text
    	Paint paint = new Paint(); 
    	Rect bounds = new Rect();
    	paint.setTypeface(Typeface.DEFAULT);
    	
    	int i=5;
    	padw *= 0.9;
    	padH *= 0.6;
    	do {
    		i++;
    		paint.setTextSize(i);
	        paint.getTextBounds(text, 0, text.length(), bounds);
    	} while (bounds.width()*screenDensity < padw && bounds.height()*screenDensity < padH);
    	
    	return i;
    	
    }
    

	/**
	 * Requests a rewarded video ad on every resume and forwards the lifecycle call to the ad
	 * object.
	 */
	@Override
	public void onResume() {
		super.onResume();
	    startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
	    startAppAd.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	/**
	 * Cancels auto refresh, and setting loading makes any onFinish still delivered only reschedule
	 * instead of loading. Both ad libraries are asked to show an ad before the activity closes.
	 */
	@Override
	public void finish() {
		if (autoRefresh != null) {
	        loading = true;
	        autoRefresh.cancel();
		}
        AdBuddiz.showAd(context);
        startAppAd.showAd();
		super.finish();
	}



	/**
	 * One fetch-and-parse pass. Its adapter fields shadow the activity's list views; cancelled is
	 * set by Back on the progress dialog and failed by any exception while reading or parsing.
	 */
	final class load extends AsyncTask<Void, Void, Void> {
	
       private PlayersAdapter players;
       private GamesAdapter games;
       private ProgressDialog progressDialog;
       private boolean cancelled = false;
       private boolean failed = false;
       private ArrayList<String> times;
       
       /**
        * Back on the progress dialog marks the task cancelled and clears loading; the background
        * work keeps running but its results are dropped in onPostExecute. Empty lists get " NO
        * DATA " adapters so the screen is not blank.
        */
       protected void onPreExecute() {

    	   loading = true;
           progressDialog = ProgressDialog.show(context, "", "Loading ... ");
           progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
					if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			    		switch(keyCode) {
			    		   case KeyEvent.KEYCODE_BACK:
			    		     cancelled = true;
			    		     loading = false;
			    		     if (Main.this.players.getAdapter() == null) {
			    		    	 PlayersAdapter myArrayAdapter = new PlayersAdapter(context);
				    			 myArrayAdapter.add(" NO DATA ");
				    			 Main.this.players.setAdapter(myArrayAdapter);
				    			 GamesAdapter myArrayAdapter2 = new GamesAdapter(context);
				    			 myArrayAdapter2.add(" NO DATA ");
				    			 Main.this.games.setAdapter(myArrayAdapter2);
			    		     }
			    		     progressDialog.dismiss();
			    		   }
					}
					return false;
				}
			});
           super.onPreExecute();
       }

       /**
        * New adapters are filled off the UI thread and only attached in onPostExecute. The URL
        * comes from the "serverUrl" preference, with a built-in default when it is absent.
        */
       @Override
       protected Void doInBackground(Void... params) {
    	
    	   // Request the server status page
    	   players = new PlayersAdapter(context);
    	   games = new GamesAdapter(context);
    	   BufferedReader reader;
           
    	   // Create a request
    	   HttpClient httpClient = new DefaultHttpClient();
    	   HttpContext localContext = new BasicHttpContext();
           HttpGet httpGet = new HttpGet(getSharedPreferences("warcraftConfiguration", Context.MODE_PRIVATE).getString("serverUrl", "http://server.war2.ru/status/server.php"));

           try {
   			   // execute the request to get the response
               HttpResponse response = httpClient.execute(httpGet, localContext);

               // Extract received data
               
               reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
               boolean search=true;
        	   String line,gamesString,playersString,aux,aux2,name,time;
        	   int i,index=1;
               
        	   // The first part of the line holds the games and the second one the players
               
        	   // times stores the time shown next to each game. onPostExecute hands it to timeList.
        	   times = new ArrayList<String>();

               // Only the first line of the response is read; everything before the first
               // "War2BNE" marker is the games part.
               line = reader.readLine();
               gamesString = line.split("War2BNE")[0];
               while (search) {

            	   // Each game entry follows an "FFCCCC>" marker; index starts at 1 because piece
            	   // 0 lies before the first marker, and the name is the text up to the first '<'.
            	   aux = gamesString.split("FFCCCC>")[index];

            	   name = "";
            	   time = "";
            	   for (i=0; aux.charAt(i)!='<'; i++) {
            		   name += aux.charAt(i);
            	   }
            	   // Only entries 1..7 get an age. One or two digits before "sec<", "min<" or
            	   // "hr<" are kept: "...>45sec<" gives "45 secs", "...>5sec<" gives "5 secs"
            	   // because a '>' precedes the 5, and "1" gives "1 sec".
            	   if (index<8) {
	            	   if (aux.contains("sec<")) {
	            		   aux2 = aux.split("sec<")[0];
	            		   if (aux2.charAt(aux2.length()-2)!='>') {
	            			   time += aux2.charAt(aux2.length()-2);
	            		   }
	            		   time += aux2.charAt(aux2.length()-1);
	            		   if (Integer.parseInt(time) == 1) {
	            			   time += " sec";
	            		   } else {
	            			   time += " secs";
	            		   }
	            	   } else if (aux.contains("min<")) {
	            		   aux2 = aux.split("min<")[0];
	            		   if (aux2.charAt(aux2.length()-2)!='>') {
	            			   time += aux2.charAt(aux2.length()-2);
	            		   }
	            		   time += aux2.charAt(aux2.length()-1);
	            		   time += " min";
	            	   } else if (aux.contains("hr<")) {
	            		   aux2 = aux.split("hr<")[0];
	            		   if (aux2.charAt(aux2.length()-2)!='>') {
	            			   time += aux2.charAt(aux2.length()-2);
	            		   }
	            		   time += aux2.charAt(aux2.length()-1);
	            		   if (Integer.parseInt(time) == 1) {
	            			   time += " hr";
	            		   } else {
	            			   time += " hrs";
	            		   }
	            	   }
            	   }
            	   
            	   
            	   // A game without an age gets "" so names and times stay the same length.
            	   games.add(name);
            	   // times is filled in step with games, so position i in times belongs to
            	   // game i in the adapter.
            	   times.add(time);
            	   
            	   index++;
            	   // The loop ends after the entry that contains "CCFFCC>". If no entry has it,
            	   // the split index eventually runs past the end and the RuntimeException handler
            	   // marks the load failed.
            	   if (aux.contains("CCFFCC>")){
            		   search = false;
            	   }
            	   
               }
               
               // Get the names of the players

               playersString = line.split("War2BNE")[1];
               
        	   aux = "";
        	   // The first player is the text after the first "<td>" up to the next '<'.
        	   i = playersString.indexOf("<td>")+4;
        	   index = 1;
        	   search = true;

        	   while (playersString.charAt(i) != '<') {
        		   aux += playersString.charAt(i);
        		   i++;
        	   }
        	   
        	   players.add(aux);
        	   // The rest of the scan continues after that name's first occurrence; Pattern.quote
        	   // makes characters in the name match literally instead of as regex syntax.
        	   playersString = playersString.split(Pattern.quote(aux))[1];
               
               while (search) {
            	   // Each further player occupies five "<td>" cells: cell 5*index−1 containing
            	   // "bgcolor" ends the list, otherwise cell 5*index holds the name, e.g. cells 4
            	   // and 5 for index 1, cells 9 and 10 for index 2. A cell starting with '<' has
            	   // its first three characters skipped.
            	   if (playersString.split("<td>")[5*index-1].contains("bgcolor")) {
            		   search = false;
            	   } else {
	            	   name = "";
	            	   aux = playersString.split("<td>")[5*index];
	            	   if (aux.charAt(0) == '<') {
	            		   i = 3;
	            	   } else {
	            		   i = 0;
	            	   }
	            	   
	            	   while (aux.charAt(i) != '<') {
	            		   name += aux.charAt(i);
	            		   i++;
	            	   }
	            	   players.add(name);
	            	   index++;
            	   }
               }
           } 
           catch (ClientProtocolException e) {
	            // On a network error, or a page that is not the status page, onPostExecute keeps
	            // the lists as they were.
	            failed = true;
	            e.printStackTrace();
           } 
           catch (IOException e) {
	           failed = true;
	           e.printStackTrace();
           }
           catch (RuntimeException e) {
	           failed = true;
	           e.printStackTrace();
           }
           finally {
	           // The client's connections are shut down whether the request succeeded or not.
	           httpClient.getConnectionManager().shutdown();
           }
           
           return null;

       }

       
       /**
        * Runs on the UI thread. A successful, uncancelled load replaces both lists and raises the
        * alerts; a failure only reports it, and in every case the timer is restarted at the end.
        */
       protected void onPostExecute(Void result) {
           
    	   // Results are applied only when the page was read and the user has not pressed Back
    	   // during the load.
    	   if (!cancelled && !failed) {

	    	   // PLAYERS DISPLAYING ...
	    	   tituloplayers.setText("Total: "+players.getCount());
    		   Main.this.players.setAdapter(players);
    		   
    		   // Calculate which user friends are online
    		   UserDataAdapter myPlayersAdapter = (UserDataAdapter) myPlayersSpinner.getAdapter();
    		   myPlayersOnline = new ArrayList<String>();
    		   boolean encontrado;
    		   int j;
    		   for (int i=0; i<myPlayersAdapter.getCount(); i++) {
    			   encontrado = false;
    			   j = 0;
    			   while (!encontrado && j<players.getCount()) {
    				   Element element = myPlayersAdapter.getItem(i);
    				   if (element.enabled() && element.name().toLowerCase().equals(players.getItem(j).toLowerCase())) {
    					   encontrado = true;
    					   myPlayersOnline.add(element.name());
    				   }
    				   j++;
    			   }
    		   }
    		   
    		   // One dialog lists every friend online, separated by blank lines, with a singular
    		   // or plural title.
    		   if (myPlayersEnabled && myPlayersOnline.size()>0) {
    			   String titleText;
    			   if (myPlayersOnline.size() == 1) {
    				   titleText = "** FRIEND ONLINE **"; 
    			   } else {
    				   titleText = "** "+myPlayersOnline.size()+" FRIENDS ONLINE **";
    			   }
    			   
    			   String playersOnline="";
    			   for (int i=0; i<myPlayersOnline.size(); i++) {
    				   playersOnline += myPlayersOnline.get(i);
    				   if (i!=myPlayersOnline.size()-1) {
    					   playersOnline += '\n';
    					   playersOnline += '\n';
    				   } else {
    					   playersOnline += '\n';
    				   }
    			   }
    			   
    			   if (myPlayersDialog != null && myPlayersDialog.isShowing()) {
    				   myPlayersDialog.dismiss();
    			   }
    			   myPlayersDialog = new Dialog(context); 
            	   myPlayersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         		   myPlayersDialog.setCancelable(true);
         		   
         		   // Dialog sized from the root: 75% of width by 66% of height, cut into fifths:
         		   // title one, names three, button and spacer the last. A 1000×1500 root gives
         		   // 750×990, 198 px title, 594 px list, 39 px spacer and a 159×247 button.
         		   float density = getResources().getDisplayMetrics().density;
         		   final LinearLayout pantalla = (LinearLayout) findViewById(R.id.pantalla);
         		   int padw = (int) (pantalla.getWidth()*0.75);
         		   int padH = (int) (pantalla.getHeight()*0.66);
         		   
         		   LinearLayout content = new LinearLayout(context);
         		   content.setOrientation(LinearLayout.VERTICAL);
         		   content.setGravity(Gravity.CENTER);
         		   content.setBackgroundColor(Color.BLACK);
	         	   
	         	   LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(padw, padH); 
	         	   myPlayersDialog.setContentView(content,p);
         		   
         		   padH = padH/5;
         		   
         		   TextView title = new TextView(context);
         		   title.setGravity(Gravity.CENTER);
         		   title.setTextColor(Color.rgb(0, 166, 81)); // Green
         		   title.setTextSize(computeTextSize(titleText,padw,padH,density));
         		   title.setText(titleText);
         		   content.addView(title,padw,padH);
         		   
         		   TextView players = new TextView(context);
         		   players.setGravity(Gravity.CENTER);
         		   players.setTextColor(Color.WHITE);
         		   players.setTextSize(textSize*zoom);
         		   players.setText(playersOnline);
         		   players.setMovementMethod(new ScrollingMovementMethod());
         		   content.addView(players,padw,padH*3);
         		   
         		   Button ok = new Button(context);
         		   ok.setTypeface(null, Typeface.BOLD);
         		   ok.setText("OK");
         		   ok.setGravity(Gravity.CENTER);
         		   
         		   int pad = padH/5;
         		   padH = padH-pad;
         		   padw = (int) (padw*0.33);
         		   content.addView(new LinearLayout(context),1,pad);
         		   ok.setTextSize(computeTextSize("OK",padw,(int) (padH*0.5),density));
         		   content.addView(ok,padw,padH);
         		   ok.setOnClickListener(new OnClickListener() {
         			   @Override
         			   public void onClick(View view) {
         				   myPlayersDialog.dismiss();
         			   }
         		   });
         		   
         		   myPlayersDialog.show();
    		   }

    		   // GAMES DISPLAYING ...
    		   titulogames.setText("Total: "+games.getCount());
    		   // timeList and the games adapter are replaced together so their indices stay
    		   // aligned.
    		   timeList = times;
    		   Main.this.games.setAdapter(games);
    		   boolean gameEnded = false;
    		   boolean found = false;
    		   int i;
    		   // A marked game missing from the new list (exact comparison) counts as ended: it is
    		   // unmarked, an alert names it, and i-- keeps the loop from skipping the element
    		   // that slides into the removed slot.
    		   for (i=0; i<gamesAlreadyStarted.size(); i++) {
    			   found = false;
    			   j = 0;
    			   while (!found && j<games.getCount()) {
    				   if (games.getItem(j).equals(gamesAlreadyStarted.get(i))) {
    				   	   found = true;
    				   }
    				   j++;
    			   }
    			   if (!found) {
    				   gameEnded = true;
    				   final String game = gamesAlreadyStarted.get(i);
    				   gamesAlreadyStarted.remove(i--);
    				   AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
    				   dialogo.setTitle("ALERT, GAME HAS ENDED!");
    				   dialogo.setMessage(game);
    				   dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				   public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id) {
    					   dialog.cancel();
    				   }
    			   });
			   
    			   dialogo.create().show();
    			   }
    		   }
    		   
    		   // A game is "up" when its name contains, case-insensitively, any enabled filter and
    		   // it is neither marked started nor already collected; each game is counted once.
    		   UserDataAdapter myGamesAdapter = (UserDataAdapter) myGamesSpinner.getAdapter();
			   ArrayList<String> myGamesOnline = new ArrayList<String>();
    		   for (i=0; i<games.getCount(); i++) {
    			   encontrado = false;
    			   j = 0;
    			   while (!encontrado && j<myGamesAdapter.getCount()) {
    				   Element element = myGamesAdapter.getItem(j);
    				   if (element.enabled() && !gamesAlreadyStarted.contains(games.getItem(i)) &&
    					!myGamesOnline.contains(games.getItem(i)) &&
    					games.getItem(i).toLowerCase().contains(element.name().toLowerCase())) {
    					   encontrado = true;
    					   myGamesOnline.add(games.getItem(i));
    				   }
    				   j++;
    			   }
    		   }
    		   
    		   if (myGamesEnabled && myGamesOnline.size()>0) {
    			   String titleText;
    			   if (myGamesOnline.size() == 1) {
    				   titleText = "*** "+myGamesOnline.size()+" GAME UP ***";
    			   } else {
    				   titleText = "*** "+myGamesOnline.size()+" GAMES UP ***";
    			   }
    			   
    			   String gamesOnline="";
    			   for (i=0; i<myGamesOnline.size(); i++) {
    				   gamesOnline += myGamesOnline.get(i);
    				   if (i!=myGamesOnline.size()-1) {
    					   gamesOnline += '\n';
    					   gamesOnline += '\n';
    				   } else {
    					   gamesOnline += '\n';
    				   }
    			   }

    			   // Same dialog layout as the friends dialog, with a purple title and the
    			   // matching games.
    			   if (myGamesDialog != null && myGamesDialog.isShowing()) {
    				   myGamesDialog.dismiss();
    			   }
    			   myGamesDialog = new Dialog(context);
            	   myGamesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         		   myGamesDialog.setCancelable(true);
         		   
         		   float density = getResources().getDisplayMetrics().density;
         		   final LinearLayout pantalla = (LinearLayout) findViewById(R.id.pantalla);
         		   int padw = (int) (pantalla.getWidth()*0.75);
         		   int padH = (int) (pantalla.getHeight()*0.66);
         		   
         		   LinearLayout content = new LinearLayout(context);
         		   content.setOrientation(LinearLayout.VERTICAL);
         		   content.setGravity(Gravity.CENTER);
         		   content.setBackgroundColor(Color.BLACK);
	         	   
	         	   LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(padw, padH); 
	         	   myGamesDialog.setContentView(content,p);
         		   
         		   padH = padH/5;
         		   
         		   TextView title = new TextView(context);
         		   title.setGravity(Gravity.CENTER);
         		   title.setTextColor(Color.rgb(102, 45, 145)); // Purple
         		   title.setTextSize(computeTextSize(titleText,padw,padH,density));
         		   title.setText(titleText);
         		   content.addView(title,padw,padH);
         		   
         		   TextView games = new TextView(context);
         		   games.setGravity(Gravity.CENTER);
         		   games.setTextColor(Color.WHITE);
         		   games.setTextSize(textSize*zoom);
         		   games.setText(gamesOnline);
         		   games.setMovementMethod(new ScrollingMovementMethod());
         		   content.addView(games,padw,padH*3);
         		   
         		   Button ok = new Button(context);
         		   ok.setTypeface(null, Typeface.BOLD);
         		   ok.setText("OK");
         		   ok.setGravity(Gravity.CENTER);
         		   
         		   int pad = padH/5;
         		   padH = padH-pad;
         		   padw = (int) (padw*0.33);
         		   content.addView(new LinearLayout(context),1,pad);
         		   ok.setTextSize(computeTextSize("OK",padw,(int) (padH*0.5),density));
         		   content.addView(ok,padw,padH);
         		   ok.setOnClickListener(new OnClickListener() {
         			   @Override
         			   public void onClick(View view) {
         				   myGamesDialog.dismiss();
         			   }
         		   });
         		   
         		   myGamesDialog.show();
    		   }
    		   
    		   // One sound covers all alert kinds: an ended game, friends online or games up, each
    		   // counting only if its switch is on.
    		   if (soundEnabled && (gameEnded || (myPlayersEnabled && myPlayersOnline.size()>0) || (myGamesEnabled && myGamesOnline.size()>0))) {
               		alertSound.start();
    		   }
           
    		   loading = false;
               progressDialog.dismiss();
        
    	   } else if (!cancelled) {
    		   // No alert is raised. The lists keep their last results, or get " NO DATA " if
    		   // they never had an adapter.
    		   Toast.makeText(context, "NO DATA FROM SERVER!", Toast.LENGTH_LONG).show();
    		   if (Main.this.players.getAdapter() == null) {
    			   players.clear();
    			   players.add(" NO DATA ");
    			   Main.this.players.setAdapter(players);
    			   games.clear();
    			   games.add(" NO DATA ");
    			   Main.this.games.setAdapter(games);
    		   }
    		   loading = false;
    		   progressDialog.dismiss();
    	   }
    	   // The timer restarts after every load, including one cancelled with Back or failed, so
    	   // the next refresh counts from the end of this load, but not once the activity is
    	   // finishing. refreshTime > 0 means a CountDown was already created at startup or on
    	   // seek-bar release.
    	   if (refreshTime > 0 && !isFinishing()) {
	        autoRefresh.cancel();	    
	        autoRefresh = new CountDown(refreshTime);
	       }
    	   super.onPostExecute(result);
       }


       /**
        * Called only when the task is cancelled through the AsyncTask API; the Back handler above
        * dismisses the dialog itself instead.
        */
       protected void onCancelled() {
           progressDialog.dismiss();
       }

	}
   
    /**
     * A selectable alert sound: display name plus raw resource id.
     */
    public class Sound {
    	
    	private String name;
    	private int id;
    	
    	public Sound(String name, int id) {
    		this.name= name;
    		this.id = id;
    	}
    	
    	public String name() {
    		return name;
    	}

	    public int id() {
	    	return id;
	    }
    }
    
    /**
     * Backs the sounds spinner; each drop-down row shows a name, a preview button and a highlight
     * for the current selection.
     */
    public class SoundsAdapter extends ArrayAdapter<Sound> {
    	
	    private boolean computeSize=true;
    	private int textSize,imageSize,textWidth,textHeight;
    	private Activity context;
    	
    	public SoundsAdapter(Activity context, int textViewResourceId, String[] name, int[] soundId) {
    		super(context,textViewResourceId,new ArrayList<Sound>());
    		this.context = context;
    		    		
    		for (int i=0; i<soundId.length;i++) {
    			add(new Sound(name[i],soundId[i]));
    		}
    	}
    	
    	/**
    	 * The closed spinner shows the fixed label "Sounds List", so a recycled view needs no
    	 * update.
    	 */
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		
    		if (v == null) {
    			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = vi.inflate(R.layout.list_item_layout, null);
    			
    			final TextView text = (TextView) v.findViewById(R.id.textView);
    			text.setTextSize(spinnerTextSize);
    			text.setTextColor(Color.WHITE);
    			text.setTypeface(null, Typeface.BOLD_ITALIC);
    			text.setGravity(Gravity.CENTER);
    			
    			text.setText("Sounds List");

    		}
    		
    		return v;
    	}
    	

		/**
		 * A new row is inflated on every call. Sizes are computed on the first call whose parent
		 * has a size: parent width 800 gives text 640 wide by 108 high and a 120 px play icon.
		 */
		@SuppressWarnings("deprecation")
		@Override
        public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
    			 
    		View row = context.getLayoutInflater().inflate(R.layout.spinner_layout, parent, false);
    		LinearLayout rowLayout = (LinearLayout) row.findViewById(R.id.rowLayout);
    		
    		if (computeSize) {
    			if (parent != null && parent.getWidth()!=0 && parent.getHeight()!=0) {
    				textWidth = (int) (parent.getWidth()*0.8);
		    		imageSize = (int) (parent.getWidth()*0.15);
		    		textHeight = (int) (imageSize*0.9);
		    		textSize = computeTextSize("AAAAAAAAAAAAAAA",(int) (textWidth*0.9),(int) (textHeight*0.75),getResources().getDisplayMetrics().density);
		    		computeSize = false;
    			}
    		}

    		final Sound element = getItem(position);
            
            TextView text = new TextView(context);
            
            text.setTextColor(Color.BLACK);
            text.setTypeface(null, Typeface.BOLD);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(textSize);
            text.setText(element.name());
            
            rowLayout.addView(text,textWidth,textHeight);
            
            ImageView play = new ImageView(context);
    		
            play.setScaleType(ScaleType.FIT_XY);
	        play.setImageResource(R.drawable.play);
	        play.setOnClickListener(new OnClickListener() {
	        	@Override
		        public void onClick(View view) {
	        		// Each tap creates its own player for a preview, released when it completes.
	        		MediaPlayer mediaPlayer = MediaPlayer.create(context,getItem(position).id());
	        		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        			@Override
	        			public void onCompletion(MediaPlayer player) {
	        				player.release();
	        			}
	        		});
	        		mediaPlayer.start();
		        }
	        });
				
				rowLayout.addView(play, imageSize, imageSize);
	            
						
				// The row for the spinner's current selection is painted gold, all others white.
				if (position == soundsSpinner.getSelectedItemPosition()) {
					row.setBackgroundColor(Color.rgb(245, 205, 75));
				} else {
					row.setBackgroundColor(Color.WHITE);
				}
				
				// Tapping a row selects that sound, repaints the list, then sends a Back key press
				// and release to the root view so the open drop-down closes.
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setBackgroundColor(Color.rgb(245, 205, 75));
						soundsSpinner.setSelection(position);
						notifyDataSetChanged();
						parent.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						parent.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					}
				});

            return row;
        }
    	
    }


	/**
	 * Repeating refresh built on a one-shot countdown: each instance fires onFinish once, and a
	 * load's onPostExecute or a reschedule creates the next.
	 */
	public class CountDown extends CountDownTimer {
		 
		 private int millis;
	
		 /**
		  * The argument holds milliseconds (refreshTime). start() runs in the constructor, so
		  * each new CountDown is already scheduled, and callers cancel the previous one before
		  * replacing it.
		  */
		 public CountDown(int millis) {
			 super(millis,1000);
			 this.millis = millis;
			 start();
		 }
		 
		 /**
		  * If a load is still running, only a new countdown of the full interval is scheduled.
		  * Otherwise a load starts when connected, and that load's onPostExecute schedules the
		  * next one; without a connection only a toast appears and no new countdown is created
		  * here.
		  */
		 @Override
		 public void onFinish() {	
			 if (loading) {
				 autoRefresh = new CountDown(refreshTime);
			 } else {
				 ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				 // Check device has internet connection
				 if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
						 load carga = new load();
						 carga.execute();
				 } else {
					 Toast.makeText(context, "NO INTERNET CONNECTION!", Toast.LENGTH_LONG).show();
				 }
			 }
		 }

		/**
		 * Nothing happens per tick; only the end of the interval matters.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
		}
	 
	}

}
