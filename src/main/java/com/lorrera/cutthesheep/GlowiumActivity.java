/*
 * Runs a single puzzle level on screen. onCreate builds the Engine, ThemeManager and GameView,
 * wires the buttons and chooses a sounds player by locale. Moving between levels, restarting and
 * winning all go through engine.gameData (currentLevel, openedLevels); each then refreshes the
 * level label, the arrow buttons and the background. All animations share one timer/task pair and
 * the animationStarted and helpShown flags, and every startAnimation method refuses to start while
 * either flag is set. Timer tasks run off the UI thread, so they change labels through
 * runOnUiThread and redraw through postInvalidate. A constructor mode writes levels to files, and
 * the banner and interstitial ads share one AdManager listener.
 */
package com.lorrera.cutthesheep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrera.cutthesheep.services.JustInProject;
import com.lorrera.cutthesheep.services.UpdatePrompt;
import com.lorrera.cutthesheep.soundmanagers.EnglishSoundsManager;
import com.lorrera.cutthesheep.soundmanagers.RussianSoundsManager;
import com.lorrera.cutthesheep.soundmanagers.SoundsManager;
import com.lorrera.cutthesheep.soundmanagers.SoundsPlayer;

import java.util.Collections;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GlowiumActivity extends Activity {
	
	/**
	 * Show interstitial ad after each N levels
	 */
	private static final int INTERSTITIAL_ADS_SHOW_TIME = 5;
	
	/**
	 * Reload interstitial ad after each N levels
	 */
	private static final int INTERSTITIAL_ADS_REFRESH_TIME = 10;
	
	private static final String SMART_BANNER_UNIT_ID = "YOUR_SMART_BANNER_UNIT_ID";
	
	private static final String INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_UNIT_ID";

	
	/**
	 * Dialog from showDialog; each call replaces it with a new one.
	 */
	AlertDialog ad=null;
	public SoundsPlayer sounds=null;
    public ThemeManager themeManager=null;
	Engine engine=null;
	GameView gameView=null;
    SoundsManager soundsManager=null;
    /**
     * The one Timer used by every animation; each start method replaces it, so cancel() only stops
     * the animation started last.
     */
    Timer timer=null;
    TimerTask task=null;
    HelpAnimationManager helpAnimationManager=null;
    Button settingsButton=null;
    Button refreshButton=null;
    Button helpButton=null;
    Button constructorButton=null;
    Button closeHelpButton=null;
    Button vkButton=null;
    Button facebookButton=null;
    Button soundButton=null;
    Button youtubeButton=null;
    Button rightButton=null;
    Button leftButton=null;
    TextView puzzleNumber=null;
    TextView infoLabel=null;
    YouTuber youtuber=null;
    JustInProject justIn=null;
    UpdatePrompt update=null;
    ImageView background=null;
    private AdManager adManager;
    /**
     * True only when the default locale equals ru_RU exactly (ru with another country gives
     * false); it picks the voice set and whether the vkButton or the facebookButton is shown.
     */
    public boolean isRussia=false;
    /**
     * When true, onWin saves the solved level through Generator instead of animating, and the
     * vkButton restores the level instead of opening a page.
     */
    boolean constructorMode=false;
    /**
     * 0 means normal play; constructorPressed moves it through 1, 2 and 3, then back to 0 at the
     * fourth press, and inConstruction reads it to block navigation, help and restart.
     */
    public int constructorPhase=0;
    /**
     * Static, so the file index for constructor saves keeps counting across instances of this
     * activity within one process.
     */
    static int levelsSaved=1;
    /**
     * Stops onWin in constructor mode from saving the same level twice; settingsPressed clears it.
     */
    boolean saved=false;
    public boolean helpShown=false;
    /**
     * Help phase: -1 is the intro, 0 to 2 are the explanation steps, and any higher value ends the
     * help.
     */
    int helpAnimPhaseCounter=0;
    /**
     * Index into engine.level.nodes of the next node the cut animation visits.
     */
    int cutAnimPhaseCounter=0;
    /**
     * Direction flag shared by the win and scale animations; in the win animation, true means the
     * scale is shrinking back.
     */
    boolean decreased=false;
    /**
     * Written from timer threads as well as the UI thread; while it is true, restartPressed, onWin
     * and every start method do nothing.
     */
    public Boolean animationStarted=false;
    /**
     * Static flags, so the intro help plays once per process for mode 0 and once for mode 1.
     */
    static boolean launchedH1=false;
    static boolean launchedH2=false;
	private AdView adView;
    private InterstitialAd interstitial;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.g0_main);
	    this.youtuber=new YouTuber();
	    // The engine gets the application context rather than the activity.
	    this.engine=new Engine(this.getApplicationContext());
	    themeManager=new ThemeManager();
	    // Restores the theme saved by onStop.
	    themeManager.index=engine.gameData.themeIndex;
	    this.background=(ImageView) this.findViewById(R.id.background);
	    this.gameView=(GameView) this.findViewById(R.id.gameView);
	    // The view reads the engine when it draws, so the engine must be attached before the first
	    // draw.
	    gameView.engine=engine;
	    Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/oranienbaum.ttf");
	    this.puzzleNumber=(TextView) this.findViewById(R.id.levelNumberTitle);
	    this.puzzleNumber.setTypeface(typeFace);
	    this.showPuzzleNumber();
	    this.infoLabel=(TextView) this.findViewById(R.id.infoTitle);
	    this.infoLabel.setTypeface(typeFace);
	    
	    Locale locale=Locale.getDefault();
        Locale deviceLocale = new Locale("ru","RU");
        this.isRussia=locale.equals(deviceLocale);
        
        // One SoundsManager is shared through a static field on MainMenuActivity; it is created
        // here if none exists yet.
        if(MainMenuActivity.soundsManager==null){
        	MainMenuActivity.soundsManager=new SoundsManager(this);
        }
        
        this.soundsManager=MainMenuActivity.soundsManager;
        
        // Syncs the shared manager with the saved sound setting and the current theme.
        soundsManager.soundOn=engine.gameData.soundOn;
        soundsManager.themeManager=themeManager;
        
        if(isRussia){
        	this.sounds=new RussianSoundsManager(soundsManager);
        }else{
        	this.sounds=new EnglishSoundsManager(soundsManager);
        }
        
        String language=locale.getLanguage().toLowerCase();
        
        
        this.justIn=new JustInProject(this, 0, language, 4);
        this.update=new UpdatePrompt(this, engine.gameData.launchCounter, language, 5);
        this.settingsButton=(Button) this.findViewById(R.id.settingsButton);
    	this.settingsButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sounds.click();
				settingsPressed();
			}
    	});
    	// Hidden until showNeededButtons runs after help closes.
    	this.settingsButton.setVisibility(View.INVISIBLE);
    	this.constructorButton=(Button) this.findViewById(R.id.constructorButton);
    	this.constructorButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				constructorPressed();
			}
    	});
    	this.constructorButton.setVisibility(Button.INVISIBLE);
    	this.soundButton=(Button) this.findViewById(R.id.soundButton);
    	this.soundButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sounds.click();
				soundPressed();
			}
    	});
    	this.adjustSoundButton();
    	this.vkButton=(Button) this.findViewById(R.id.vkButton);
    	this.vkButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				vkPressed();
			}
    	});
    	this.facebookButton=(Button) this.findViewById(R.id.facebookButton);
    	this.facebookButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				facebookPressed();
			}
    	});
    	// Exactly one social button stays visible: vk for the Russian locale, facebook for any
    	// other.
    	if(!this.isRussia){
    		this.vkButton.setVisibility(Button.INVISIBLE);
    	}else{
    		this.facebookButton.setVisibility(Button.INVISIBLE);
    	}
    	this.refreshButton=(Button) this.findViewById(R.id.refreshButton);
    	this.refreshButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sounds.click();
				restartPressed();
			}
    	});
    	this.helpButton=(Button) this.findViewById(R.id.helpButton);
    	this.helpButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				helpPressed();
			}
    	});
    	this.youtubeButton=(Button) this.findViewById(R.id.youtubeButton);
    	this.youtubeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sounds.click();
				youtubePressed();
			}
    	});
    	this.youtubeButton.setVisibility(Button.INVISIBLE);
    	this.closeHelpButton=(Button) this.findViewById(R.id.closeHelpButton);
    	this.closeHelpButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				closeHelpPressed();
			}
    	});
    	this.closeHelpButton.setVisibility(Button.INVISIBLE);
    	this.leftButton=(Button) this.findViewById(R.id.leftButton);
    	this.leftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				leftPressed();
			}
    	});
    	this.rightButton=(Button) this.findViewById(R.id.rightButton);
    	this.rightButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				rightPressed();
			}
    	});
    	// The level's back_id picks the drawable; see setBackroundImage.
    	this.setBackroundImage(engine.level.back_id);
    	this.showOrHideNavigationButtons();
    	this.loadGoogleAds();
    	// First-launch help starts at phase -1, so it includes the intro text.
    	if(!this.constructorMode){
    		if(GameData.modeId==0){
    			if(!launchedH1){
					this.startAnimationHelp();
					launchedH1=true;
				}
    		}else{
    			if(GameData.modeId==1 && !launchedH2){
    				this.startAnimationHelp();
    				launchedH2=true;
    			}
    		}
    	}
	}
	
	/**
	 * Each create call must come before its load call, because the load methods use adView and
	 * interstitial.
	 */
	public void loadGoogleAds(){
		this.createSmartBanner();
		this.loadSmartBanner();
		this.createInterstitialAd();
		this.loadInterstitialAd();
	}
	
	private void loadSmartBanner(){
		// Registers the emulator as a test device so it receives test ads.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		   .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
		   .build();
		adView.loadAd(adRequest);
	}

	private void createSmartBanner(){
		adView = new AdView(this);
		// Landscape uses the fixed BANNER size in the top right corner; portrait uses SMART_BANNER
		// centred at the top.
		adView.setAdSize((this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? AdSize.BANNER : AdSize.SMART_BANNER);
		adView.setAdUnitId(SMART_BANNER_UNIT_ID);
		adView.setVisibility(View.VISIBLE);
		// Created lazily, so the banner and the interstitial share one listener whichever is
		// created first.
		if(this.adManager==null){
			this.adManager=new AdManager();
		}
		adView.setAdListener(adManager);
		FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout);
		final FrameLayout.LayoutParams adsParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Gravity.TOP | Gravity.RIGHT
				: Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		layout.addView(adView, adsParams);
	}
	
	void createInterstitialAd(){
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId(INTERSTITIAL_UNIT_ID);
	    if(this.adManager==null){
			this.adManager=new AdManager();
		}
	    interstitial.setAdListener(adManager);
	}
	
	void loadInterstitialAd(){
		AdRequest interRequest = new AdRequest.Builder().build();
		interstitial.loadAd(interRequest);
	}
	
	/**
	 * With show time 5 and refresh time 10: winning level 5 or 15 shows the ad only if one is
	 * loaded; winning level 10 shows it if loaded and otherwise requests a new one. Levels that
	 * are not multiples of 10 never reload, so a failed load waits for the next tenth level.
	 */
	public void showFullScreenAdsIfNeeded(){
		if(this.engine.gameData.currentLevel%INTERSTITIAL_ADS_SHOW_TIME==0 && this.interstitial!=null && this.interstitial.isLoaded()){
			this.interstitial.show();
		}else{
			if(this.engine.gameData.currentLevel%INTERSTITIAL_ADS_REFRESH_TIME==0){
				this.loadInterstitialAd();
			}
		}
	}
    
    /**
     * Reloads the view for the new theme, then restarts the level; restartPressed does nothing
     * during an animation or in construction.
     */
    public void themeChoosed(int index){
    	this.themeManager.index=index;
    	this.gameView.reload();
    	this.restartPressed();
    	this.sounds.click();
    }
    
    /**
     * The youtuber gets a zero-based index: level 1 becomes 0.
     */
    void youtubePressed(){
    	this.youtuber.invoke(this, this.engine.gameData.currentLevel-1);
    }
    
    void settingsPressed(){
    	// Clearing saved lets the next win in constructor mode save again.
    	this.saved=false;
    	Generator.doIt(engine);
    	this.engine.checkAndImprove();
    	this.gameView.postInvalidate();
    }
    
    void goYouTube(){
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com"));
        startActivity(intent);
    }
    
    /**
     * Appends the number directly to the g0_puzzle string with no separator, e.g. the string
     * followed by 7.
     */
    private void showPuzzleNumber(){
    	this.updateTextLabel(String.format("%s%d", this.getResources().getString(R.string.g0_puzzle), 
    			this.engine.gameData.currentLevel));
    }
    
    /**
     * The left arrow hides on level 1 and the right arrow hides on the highest opened level, e.g.
     * current 3 with 3 opened hides the right arrow.
     */
    public void showOrHideNavigationButtons(){
    	leftButton.setVisibility((engine.gameData.currentLevel==1 ? Button.INVISIBLE : Button.VISIBLE));
    	rightButton.setVisibility((engine.gameData.currentLevel==engine.gameData.openedLevels ? Button.INVISIBLE : Button.VISIBLE));
    }
    
    public boolean inConstruction(){
    	return this.constructorPhase!=0;
    }
    
    void facebookPressed(){
    	this.sounds.click();
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook-page.example/studio"));
        startActivity(intent);
    }
    
    void vkPressed(){
    	// In constructor mode this button restores the level and redraws instead of opening the
    	// page.
    	if(this.constructorMode){
    		this.engine.level.restore();
    		this.engine.checkAndImprove();
    		this.gameView.postInvalidate();
    	}else{
    		this.sounds.click();
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vk-page.example/studio"));
	        startActivity(intent);
    	}
    }
    
    /**
     * Press 1 clears the level and enters phase 1, presses 2 and 3 only advance the phase, and
     * press 4 reverses the solution, returns to phase 0 and saves to "pllevels" under levelsSaved.
     * The save sits between revertNodesCoords and adjustNodesCoords, the same bracketing onWin
     * uses.
     */
    void constructorPressed(){
    	this.sounds.click();
    	if(this.constructorPhase==0){
    		this.gameView.lastAddedConnection=null;
    		this.engine.lastChange=null;
    		this.engine.level.clear();
    		this.gameView.postInvalidate();
    		this.constructorPhase=1;
    	}else{
    		this.constructorPhase++;
    		if(this.constructorPhase==4){
    			Collections.reverse(this.engine.level.solution);
    			this.gameView.lastAddedConnection=null;
    			this.engine.lastChange=null;
    			this.constructorPhase=0;
    			this.engine.revertNodesCoords();
    			this.engine.level.saveToFile(this, levelsSaved, "pllevels");
    			levelsSaved++;
    			this.engine.adjustNodesCoords();
    		}
    	}
    }
    
    void leftPressed(){
    	if(!this.helpShown && !this.inConstruction()){
    		// A running animation is cancelled and the canvas reset first; otherwise
    		// restartPressed would skip the restart and startAnimationScale would refuse to run.
    		if(animationStarted){
        		if(timer!=null)
        			timer.cancel();
        		animationStarted=false;
        		gameView.canvasRotation=0.0f;
        		gameView.canvasScaleX=1.0f;
        		gameView.canvasScaleY=1.0f;
        	}
        	if(engine.gameData.currentLevel>1){
        		this.sounds.click();
        		// back_id is read before the level changes and compared after restartPressed, so
        		// the background is reset only when the new level's back_id differs.
        		int last_back_id=engine.level.back_id;
        		engine.gameData.currentLevel--;
        		// The meme theme moves on with every level change, in either direction.
        		if(this.themeManager.isMemeTheme()){
        			this.themeManager.nextMemeTheme();
        			this.gameView.reload();
        		}
        		this.restartPressed();
        		this.showPuzzleNumber();
                this.showOrHideNavigationButtons();
        		this.startAnimationScale(false);
        		if(last_back_id!=engine.level.back_id){
        			this.setBackroundImage(engine.level.back_id);
        		}
        	}
    	}
    }
    
    /**
     * ids 1 to 5 map to g9_back2 to g9_back6; any other id, including 0 or a negative one, gets
     * g9_back1.
     */
    void setBackroundImage(int id){
		switch(id){
		case 1: this.background.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.g9_back2));
			break;
		case 2: this.background.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.g9_back3));
		break;
		case 3: this.background.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.g9_back4));
		break;
		case 4: this.background.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.g9_back5));
		break;
		case 5: this.background.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.g9_back6));
		break;
		default : this.background.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.g9_back1));
		}
    }
    
    void rightPressed(){
    	if(!this.helpShown && !this.inConstruction()){
    		
    		if(animationStarted){
        		if(timer!=null)
        			timer.cancel();
        		animationStarted=false;
        		gameView.canvasRotation=0.0f;
        		gameView.canvasScaleX=1.0f;
        		gameView.canvasScaleY=1.0f;
        	}
    		
    		// Only levels already opened can be reached; onWin opens new ones.
    		if(engine.gameData.currentLevel<engine.gameData.openedLevels){
        		this.sounds.click();
        		int last_back_id=engine.level.back_id;
        		engine.gameData.currentLevel++;
        		if(this.themeManager.isMemeTheme()){
        			this.themeManager.nextMemeTheme();
        			this.gameView.reload();
        		}
        		this.restartPressed();
        		this.showPuzzleNumber();
                this.showOrHideNavigationButtons();
                this.startAnimationRotate();
                if(last_back_id!=engine.level.back_id){
        			this.setBackroundImage(engine.level.back_id);
        		}
                // After a move forward, the rating prompt, the JustInProject dialog and the update
                // prompt each get a chance to show.
                Prompt.showPromptIfNeeded(this, engine.gameData.launchCounter, engine.gameData.wasRated);
                this.justIn.showDialogIfNeeded();
                this.update.showPromptIfNeeded();
        	}
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
    }

	public void adjustSoundButton() {
		this.soundButton.setBackgroundDrawable((engine.gameData.soundOn) ?
				this.getResources().getDrawable(R.drawable.g0_sound_on) 
				: this.getResources().getDrawable(R.drawable.g0_sound_off));
	}

	/**
	 * Toggles sound in the game data and the shared manager, updates the button and stores the
	 * value under "g9_soundOn" with a synchronous commit.
	 */
	public void soundPressed(){
		engine.gameData.soundOn=!engine.gameData.soundOn;
		soundsManager.soundOn=engine.gameData.soundOn;
		adjustSoundButton();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("g9_soundOn", this.soundsManager.soundOn);
		editor.commit();
	}
	
	public void onWin(){
		// Ignored during help or while the cut or win animation runs, so a repeated win signal is
		// not counted again.
		if(!helpShown && !animationStarted){
    		engine.isWon=true;
    		// Unlocks the next level only when the newest opened level is won and the total is not
    		// reached, e.g. opened 4, current 4, total 100 gives 5; replaying level 2 unlocks
    		// nothing.
    		if(engine.gameData.openedLevels==engine.gameData.currentLevel && engine.gameData.openedLevels<GameData.totalLevels){
    			engine.gameData.openedLevels++;
    			engine.gameData.saveSettings();
    		}
    		// Runs after the unlock, so the ad check uses the level just won and the right arrow
    		// can appear.
    		this.showFullScreenAdsIfNeeded();
    		this.showOrHideNavigationButtons();
    		// Saves two files under the same Generator.levelStart index: an untie variant, then,
    		// after restoring the level, a cut variant. isWon is cleared so play can continue.
    		if(this.constructorMode && !this.saved){
    			this.engine.revertBounds();
    			this.engine.revertNodesCoords();
    			Generator.prepareUntie(this.engine);
    			this.engine.level.saveToFile(this, Generator.levelStart, "levels/untie");
    			this.engine.level.restore();
    			this.engine.revertNodesCoords();
    			Generator.prepareCut(this.engine);
    			this.engine.level.saveToFile(this, Generator.levelStart, "levels/cut");
    			this.puzzleNumber.setText("#"+Generator.levelStart+" saved");
    			this.saved=true;
    			Generator.levelStart++;
    			this.engine.adjustNodesCoords();
    			this.engine.isWon=false;
    		}else{
    			// Mode 0 runs the cut animation, which plays the complete sound and the win
    			// animation itself; other modes do both here.
    			if(GameData.modeId==0){
    				this.startAnimationCut();
    			}else{
    				this.sounds.complete();
    				this.startAnimationWin();
    			}
    		}
    	}
	}

	void closeHelpPressed() {
		// animationStarted is cleared before restartPressed, which would otherwise skip the
		// restart.
		if(this.animationStarted){
			if(this.timer!=null)
				this.timer.cancel();
			this.animationStarted=false;
		}
		this.sounds.click();
		this.restartPressed();
		helpShown=false;
		showNeededButtons();
	}

	/**
	 * Restores the play controls after help; the facebookButton is not touched here, and the
	 * vkButton is shown only for the Russian locale.
	 */
	private void showNeededButtons() {
		this.closeHelpButton.setVisibility(Button.INVISIBLE);
		this.youtubeButton.setVisibility(Button.INVISIBLE);
		this.helpButton.setVisibility(Button.VISIBLE);
    	this.refreshButton.setVisibility(Button.VISIBLE);
    	this.puzzleNumber.setVisibility(TextView.VISIBLE);
    	this.settingsButton.setVisibility(Button.VISIBLE);
    	this.soundButton.setVisibility(Button.VISIBLE);
    	if(this.isRussia){
    		this.vkButton.setVisibility(Button.VISIBLE);
    	}
    	this.showOrHideNavigationButtons();
	}

	void showDialog(String title, String message) {
		ad = new AlertDialog.Builder(this).create();
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setButton(AlertDialog.BUTTON_POSITIVE,
		this.getString(R.string.g0_btn_ok),
			    new DialogInterface.OnClickListener() {
			    // An empty handler; the dialog closes when the button is pressed, as AlertDialog
			    // buttons do by default.
			    public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
	}

	/**
	 * Starts at phase 0, skipping the -1 intro that first-launch help shows.
	 */
	void helpPressed() {
		if(!this.inConstruction()){
    		this.startAnimationHelp(0);
    	}
	}

	/**
	 * Does nothing during construction or while any animation runs.
	 */
	void restartPressed() {
		if(!this.inConstruction()){
    		if(!this.animationStarted){
	    		this.engine.restart();
	        	this.gameView.postInvalidate();
    		}
    	}
	}

	/**
	 * Builds the timer and task but does not schedule them; startHelpAnimation does that, so
	 * prepareAnimation must run first. Each tick advances the HelpAnimationManager while holding
	 * the level's node list as a lock, and a true result from tick ends the animation.
	 */
	private void createHelpAnimation() {
		this.helpAnimationManager=new HelpAnimationManager();
		this.helpAnimationManager.engine=this.engine;
		timer = new Timer();
		task = new TimerTask() {
			@Override
	        public void run() {
				synchronized(engine.level.nodes){
					if(helpAnimationManager.tick()){
						animationStarted=false;
						timer.cancel();
					}
				}
				gameView.postInvalidate();
	        }
		};
	}
	
	/**
	 * Safe to call from timer threads because the change is posted to the UI thread.
	 */
	protected void updateTextLabel(final String text) {
		runOnUiThread(new Runnable() {
	        public void run() {
	        	puzzleNumber.setText(text);
	        }
		});
	}
	
	protected void updateInfoLabel(final String text) {
		runOnUiThread(new Runnable() {
	        public void run() {
	        	infoLabel.setText(text);
	        	// An empty string hides the label; any other text shows it.
	        	if(text.equals("")){
	        		infoLabel.setVisibility(TextView.INVISIBLE);
	        	}else{
	        		infoLabel.setVisibility(TextView.VISIBLE);
	        	}
	        }
		});
	}
	
	private void startAnimationHelp(){
		this.startAnimationHelp(-1);
	}
	
	/**
	 * Ticks every 3 s after 5 ms. From -1 the label shows the intro, then highlights mistakes (0),
	 * then normal links (1), then the instruction (2); the next tick clears the label, restores
	 * the puzzle number and clears both flags, about 12 s in all. Setting helpShown blocks the
	 * arrows and onWin meanwhile.
	 */
	private void startAnimationHelp(int startValue) {
		if(!helpShown && !animationStarted){
        	helpShown=true;
        	helpAnimPhaseCounter=startValue;
			timer = new Timer();
			task = new TimerTask() {
				@Override
		        public void run() {
					boolean shouldRedraw=false;
					switch(helpAnimPhaseCounter){
					case -1: 
						gameView.highlightMistake=false;
						gameView.highlightNormal=false;
						updateInfoLabel(getString(R.string.g9_this_sheeps));
						shouldRedraw=true;
					break;
					case 0:
						gameView.highlightMistake=true;
						gameView.highlightNormal=false;
						// Phases 0 and 1 swap their tangled and untangled texts by mode.
						updateInfoLabel(GameData.modeId==0 ? getString(R.string.g9_this_untangled) : getString(R.string.g9_this_tangled));
						shouldRedraw=true;
					break;
					case 1:
						gameView.highlightMistake=false;
						gameView.highlightNormal=true;
						updateInfoLabel(GameData.modeId==0 ? getString(R.string.g9_this_tangled) : getString(R.string.g9_this_untangled));
						shouldRedraw=true;
					break;
					case 2:
						gameView.highlightMistake=false;
						gameView.highlightNormal=false;
						updateInfoLabel(GameData.modeId==0 ? getString(R.string.g9_tangle_it) : getString(R.string.g9_untangle_it));
						shouldRedraw=true;
					break;
					// The end phase does not redraw; the label changes go through runOnUiThread.
					default:
						updateInfoLabel("");
						showPuzzleNumber();
						helpShown=false;
						animationStarted=false;
						timer.cancel();
					}
					helpAnimPhaseCounter++;
					if(shouldRedraw){
			        	gameView.postInvalidate();
					}
		        }
			};
			timer.schedule(task, 5, 3*1000L);
			animationStarted=true;
		}
	}
	
	/**
	 * Every 5 ms the scale grows by 0.006 until it reaches 1.1, about 17 ticks, then shrinks by
	 * the same step back to 1.0, which is set exactly, giving a short pulse of about 0.2 s.
	 */
	private void startAnimationWin(){
		if(!helpShown && !animationStarted){
			gameView.canvasScaleX=1.0f;
			gameView.canvasScaleY=1.0f;
			this.decreased=false;
			timer = new Timer();
			task = new TimerTask() {
				@Override
		        public void run() {
					if(!decreased){
						if(gameView.canvasScaleX<1.1f){
							gameView.canvasScaleX+=0.006f;
							gameView.canvasScaleY+=0.006f;
						}else{
							decreased=true;
						}
					}else{
						if(gameView.canvasScaleX>1.0f){
							gameView.canvasScaleX-=0.006f;
							gameView.canvasScaleY-=0.006f;
						}else{
							gameView.canvasScaleX=1.0f;
							gameView.canvasScaleY=1.0f;
							animationStarted=false;
							timer.cancel();
						}
					}
					gameView.postInvalidate();
		        }
			};
			timer.schedule(task, 5, 1*5L);
			animationStarted=true;
		}
	}
	
	/**
	 * Ticks once a second. Each tick marks the previous node as cut and puts the next node under
	 * cutting with a sound; fixed nodes are also marked cut when passed. With nodes [A fixed, B],
	 * tick 1 passes A, marks it cut and starts B; tick 2 marks B cut and finishes.
	 */
	private void startAnimationCut() {
		if(!helpShown && !animationStarted){
			this.cutAnimPhaseCounter=0;
			timer = new Timer();
			task = new TimerTask() {
				@Override
		        public void run() {
					boolean shouldRedraw=false;
					// fixed nodes are skipped within the same tick
					do{
						shouldRedraw=true;
						if(cutAnimPhaseCounter>0){
							Node n=engine.level.nodes.get(cutAnimPhaseCounter-1);
							n.underCutting=false;
							n.cutted=true;
						}
						if(cutAnimPhaseCounter<engine.level.nodes.size()){
							Node n=engine.level.nodes.get(cutAnimPhaseCounter);
							if(!n.fixed){
								n.underCutting=true;
								sounds.playCut();
							}else{
								shouldRedraw=false;
							}
							cutAnimPhaseCounter++;
						}else{
							// animationStarted is cleared before startAnimationWin, which would
							// refuse to start otherwise.
							animationStarted=false;
							timer.cancel();
							startAnimationWin();
							sounds.complete();
						}
						if(shouldRedraw)
							gameView.postInvalidate();
					}while(!shouldRedraw);
		        }
			};
			timer.schedule(task, 5, 1000L);
			animationStarted=true;
		}
	}
	
	/**
	 * Starts at 300 degrees and 0.9 scale. Each 5 ms tick adds 2 degrees and 0.0033 scale; the
	 * 31st tick passes 360 and snaps back to 0 degrees and scale 1.0, about 155 ms.
	 */
	private void startAnimationRotate() {
		if(!helpShown && !animationStarted){
			gameView.canvasRotation=300.0f;
			gameView.canvasScaleX=0.9f;
			gameView.canvasScaleY=0.9f;
			timer = new Timer();
			task = new TimerTask() {
				@Override
		        public void run() {
					gameView.canvasRotation+=2.0f;
					gameView.canvasScaleX+=0.0033f;
					gameView.canvasScaleY+=0.0033f;
					if(gameView.canvasRotation>360.0f){								
						gameView.canvasRotation=0.0f;
						gameView.canvasScaleX=1.0f;
						gameView.canvasScaleY=1.0f;
						animationStarted=false;
						timer.cancel();
					}
					gameView.postInvalidate();
		        }
			};
			timer.schedule(task, 5, 1*5L);
			animationStarted=true;
		}
	}
	
	/**
	 * dec only sets the start scale: 0.99 shrinks to 0.7 and then grows back, while 0.7 (as
	 * leftPressed uses) fails the > 0.7 test on the first tick and grows straight back by 0.01 per
	 * 5 ms, about 30 ticks.
	 */
	private void startAnimationScale(final boolean dec) {
		if(!helpShown && !animationStarted){
			gameView.canvasScaleX=dec? 0.99f : 0.7f;
			gameView.canvasScaleY=dec? 0.99f : 0.7f;
			this.decreased=true;
			timer = new Timer();
			task = new TimerTask() {
				@Override
		        public void run() {
					if(decreased){
						if(gameView.canvasScaleX>0.7f){
							gameView.canvasScaleX-=0.01f;
							gameView.canvasScaleY-=0.01f;
						}else{
							decreased=false;
						}
					}else{
						if(gameView.canvasScaleX<1.0f){
							gameView.canvasScaleX+=0.01f;
							gameView.canvasScaleY+=0.01f;
						}else{
							gameView.canvasScaleX=1.0f;
							gameView.canvasScaleY=1.0f;
							animationStarted=false;
							timer.cancel();
						}
					}
					gameView.postInvalidate();
		        }
			};
			timer.schedule(task, 5, 1*5L);
			animationStarted=true;
		}
	}
	
	/**
	 * Unlike soundPressed, this neither saves to preferences nor updates the button drawable.
	 */
	public void soundOn(){
    	this.soundsManager.soundOn=this.engine.gameData.soundOn=true;
    }
    
    public void soundOff(){
    	this.soundsManager.soundOn=this.engine.gameData.soundOn=false;
    }

	/**
	 * Leaves the settings, sound, social and youtube buttons as they are.
	 */
	public void hideAllButtons() {
		this.closeHelpButton.setVisibility(Button.INVISIBLE);
		this.helpButton.setVisibility(Button.INVISIBLE);
		this.refreshButton.setVisibility(Button.INVISIBLE);
		this.puzzleNumber.setVisibility(TextView.INVISIBLE);
		this.leftButton.setVisibility(Button.INVISIBLE);
		this.rightButton.setVisibility(Button.INVISIBLE);
	}

	public void prepareAnimation() {
		this.createHelpAnimation();
		this.helpAnimationManager.prepareAnimation();
	}

	/**
	 * Schedules the task that prepareAnimation built, every 5 ms; it does not check helpShown or
	 * animationStarted.
	 */
	public void startHelpAnimation() {
		this.timer.schedule(this.task, 5, 5L);
		this.animationStarted=true;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Clears help highlights and text and restarts the level, unless an animation is still
		// running.
		this.gameView.highlightMistake=false;
		this.gameView.highlightNormal=false;
		this.updateInfoLabel("");
		this.restartPressed();
	}
	
	/**
	 * Shared listener for both ad views; every callback is empty.
	 */
	public class AdManager extends AdListener {
		@Override
	    public void onAdOpened() {
		}
		
		@Override
		public void onAdLoaded() {
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
		} 
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Analytics start, paired with activityStop in onStop.
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// The theme index is copied into the game data before saveSettings so it is stored with
		// it.
		this.engine.gameData.themeIndex=this.themeManager.index;
		this.engine.gameData.saveSettings();
		// Stops any running animation and resets the canvas and help flag, so the screen is not
		// left stuck rotated, scaled or in help.
		if(this.animationStarted && this.timer!=null){
			this.timer.cancel();
			this.helpShown=false;
			this.animationStarted=false;
			gameView.canvasRotation=0.0f;
			gameView.canvasScaleX=1.0f;
			gameView.canvasScaleY=1.0f;
		}
		EasyTracker.getInstance(this).activityStop(this);
	}
	
}
