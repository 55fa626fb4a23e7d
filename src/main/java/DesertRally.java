/*
 * Runs a scrolling desert bike race in which the player rides against four computer riders over a
 * fixed-length track, punching and kicking them and dodging sand patches and tumbleweeds. startApp
 * schedules one TimerTask (FieldMover) every 50 ms; depending on midletState it advances either
 * the Intro canvas (loading bar, title, menus) or the GameCanvas simulation, then bumps the shared
 * tick counter count. All state lives in public fields of the MIDlet, which the nested canvases
 * read and write directly: scroll methods change that state on the timer thread, paint methods
 * only draw it, and key callbacks set flags that the next tick consumes. When the race ends, End()
 * ranks the finish times and shows the GameOver canvas, which keeps the best time in a record
 * store and returns to the menu on fire.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DesertRally extends MIDlet
{		
	Display display;	
	Intro intro;
	GameCanvas gameCanvas;
	GameOver gameOver;
	FieldMover mover = new FieldMover(this);
	Timer timer = new Timer();
	
	public int gameScore;
	public int lifes;
	public int currentLevel;
	/**
	 * Loading progress counter. Intro.paint draws it as a bar loadctr*3 pixels wide, and
	 * Intro.scroll leaves the loading screen once it exceeds 34.
	 */
	public int loadctr;
	/**
	 * Selects which screen FieldMover advances on each tick: 1 the Intro canvas, 2 the GameCanvas,
	 * 3 none while GameOver is shown. It is 0 only until startApp has run once.
	 */
	public int midletState;
	/**
	 * Race phase: 1 is the countdown before the start, 2 is the running race. initVariables puts
	 * it back to 1.
	 */
	public int gameState;
	public int oldGameState;
	/**
	 * Screen width and height, taken by the Intro constructor from its full-screen canvas and used
	 * for centring text and clamping the bike.
	 */
	public int WD;
	public int HT;
	/**
	 * Top y of the scrolling text on the two info pages. UP and DOWN move it by line pixels,
	 * between TEXT_START and the lower limit tested in Intro.keyPressed.
	 */
	public int g2pY;
	public int h2pY;
	/**
	 * Line height in pixels for the info pages; startApp sets it to 12.
	 */
	public int line;
	/**
	 * Held-key flags, 1 while the key is down. GameCanvas.keyPressed sets them, keyReleased clears
	 * them, and scroll polls them on each tick. fire is instead the Intro's one-shot select flag,
	 * which Intro.scroll clears after acting on it.
	 */
	public int left,right,up,down,fire;
	
	boolean blinkvisible; //blink for intro screen
	public int initImgCtr;	
	public int levelCtr;
	/**
	 * Counts GameCanvas paints up to 5. Once it reaches 5, scroll pauses the game whenever the
	 * canvas is no longer shown. GameOver.paint resets it to 0.
	 */
	public int gamePaint;
	public boolean con2play;	//play again = false, continue2play = true
	/**
	 * While true, GameCanvas.scroll freezes the simulation and paint overlays a banner. Only key
	 * -7 in GameCanvas.keyPressed clears it.
	 */
	public boolean checkPause;
		
	public Image imgintro;
	public Image imgmenu;	
	public Image loading;	
	public Image joystick;
			
		
	/**
	 * Screen positions of a cactus on the left verge, row 0 x and row 1 y, indexed by cCount
	 * 0..15. paint adds 23-|roadX| to the x so that roadside objects follow the road image's
	 * horizontal offset.
	 */
	public int [][] cLeftPos={{53,53,53,51,48,46,43,39,34,29,24,18,12,7,-1,-7},
							  {100,95,93,95,97,98,102,105,106,111,115,115,120,126,126,131}};
	/**
	 * Same table for a cactus on the right verge, used when cTurn is 1.
	 */
	public int [][] cRightPos={{115,115,115,117,120,122,126,129,135,139,144,149,154,160,165,171},
							   {100,95,93,95,97,98,102,105,106,111,115,115,120,126,126,131}};
							  	
	/**
	 * x of the two sand images drawn side by side when saTurn is 0, indexed by saCount 0..15.
	 * saPosy gives their shared y.
	 */
	public int [] saPosx1={62,62,62,60,57,52,49,44,35,29,25,14,8,2,-9,-14};
	public int [] saPosx2={74,74,74,74,74,70,69,68,61,61,59,51,51,51,41,42};
			
	/**
	 * x of the two sand images when saTurn is 1.
	 */
	public int [] saPosx3={86,86,86,88,89,86,86,88,88,88,88,88,88,88,88,88};
	public int [] saPosx4={97,97,97,99,102,101,103,107,107,113,116,116,122,128,130,134};
	
	/**
	 * y of the sand images by saCount, shared by both sides.
	 */
	public int [] saPosy={110,106,104,107,111,115,119,124,129,136,142,148,156,164,176,188};
	
	/**
	 * Left (row 0) and right (row 1) end x of the white strip drawn for the finish line and for a
	 * check-point, indexed by fCount or chkCount 0..12. fPosY is the y. drawNitro also starts its
	 * green strip at fPosY[nCount].
	 */
	public int [][] fPosX={{64,62,59,56,51,45,39,33,25,17,5,0,0},
						   {112,114,118,120,125,131,137,143,151,159,169,176,176}};
	public int [] fPosY={113,115,119,122,127,135,142,149,158,167,179,191,203};
				
	public int [] saDiff={5,5,5,5,5,1,7,11,14};
	
	/**
	 * Tumbleweed x (row 0, always 90) and y (row 1), indexed by gCount 0..15.
	 */
	public int [][] tRightPos={{90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90},
			  				  	{105,101,98,101,105,108,113,118,123,127,131,136,143,151,164,181}};
	/**
	 * y of the roadEffects image for roCount 0..6. Step 6 reuses image 5 at the last y.
	 */
	public int [] roPosY={100,100,100,100,100,147,169};
	public int [][] kPos={{78,74,70,63,60},
						  {110,120,133,158,187}};
	
	
	Random random;
	/**
	 * Shared scratch buffer for loadSound. Each tone resource goes into it with one read call, so
	 * at most 1000 bytes of a file are used.
	 */
	byte [] soundBuffer=new byte[1000];
	Sound introSound,overSound,fallSound,kickSound;
	/**
	 * count is the tick counter. FieldMover raises it every 50 ms and wraps it from 1000 back to
	 * 1, and gameplay timing uses count%N, so count%20 fires about once a second. sound is 0 for
	 * on and 1 for off.
	 */
	int count,sound=0;
	/**
	 * Highlighted entry in the main menu (selOption) and in the in-race submenu (subOption).
	 */
	int selOption,subOption;
	/**
	 * startGame=1 asks the next Intro.scroll to switch to the race. introState values are 1
	 * loading, 2 title, 3 main menu, 4 info page, 5 in-race submenu.
	 */
	int startGame,introState;

	/**
	 * The best time is kept as two bytes, t/125 and t%125, and read back as b0*125+b1.
	 */
	final static int SCORE_DIV=125;
	/**
	 * y where the info pages start; the text cannot scroll below this position.
	 */
	final static int TEXT_START=42;
	/**
	 * Name of the record store that holds the best time as its record 1.
	 */
	final static String DBNAME="DesertRally7650";
	/**
	 * Lets the first GameOver.paint after a race compare and save the time. The paint clears it
	 * and End sets it again.
	 */
	public boolean highscorecheck=true;
	public boolean highscoretext=false;
	
	
	//private sprites
			private Image bgdesert, dust, shadow, sky;
			/**
			 * Sprite arrays filled by loadImages from numbered resources, for example figures[i]
			 * from /a(i+1).png. The length of each array fixes how many files are read.
			 */
			private Image [] figures=new Image[9];
			private Image [] figureJumps=new Image[2];
			private Image [] figureBikes=new Image[4];
			private Image [] bikeParts=new Image[11];
			private Image [] bikeFrames=new Image[4];
			private Image [] blast=new Image[4];
			private Image [] cacti=new Image[5];
			private Image [] roadEffects=new Image[6];
			private Image [] sandImages=new Image[5];
			private Image [] tumbleweeds=new Image[5];
			private Image [] roads=new Image[3];
		
			//game state
			int bikeState,roadState,bgState,userSpeed,bikeX,bikeY,bikeTurn,bgX,roadX,attackState;
			/**
			 * Scenery counters: a negative value is a wait that counts up to 0 (-50 for gCount and
			 * saCount and -1 for cCount mean idle). From 0 they step through the position tables.
			 * bikeDash is the crash animation step, -1 when not crashing.
			 */
			int gCount,cCount,cTurn,bikeMove,roCount,saCount,saTurn,bikeDash,dState,countDown;		
			/**
			 * uDistance is the player's track position; uTime counts five-tick steps until the
			 * finish. uHealth starts at 4 and each hit costs one, while uHtCtr times its
			 * regeneration. uFall selects and blinks the fall taunt.
			 */
			int uDistance,lastTurn,fCount,uPos,uHealth,uHtCtr,uTime,fPos,blinkState,nCount,nTurn,nitroState;
			/**
			 * saBlast and gBlast are blast frames 0..3 (-1 when idle). saFreq is the sand spawn
			 * period. chkMsg and toCtr time the check-point and out-of-time messages. raceTime is
			 * the seconds left.
			 */
			int saBlast,gBlast,saFreq,chkCount,chkMsg,toCtr,uFall,raceTime;
			//geometry of the nitro strip
			int leftX1,leftX2,lX1,lX2,rightX1,rightX2,rX1,rX2,Y1,Y2;
			/**
			 * Edge differences and integer slopes dY/dX derived once in startApp. drawNitro solves
			 * each strip edge's x for a given y from them.
			 */
			int leftdX,ldX,rightdX,rdX,dY;
			int leftM,lM,rightM,rM;
			//computer variables 
			public static final int ROMAX=500;
			/**
			 * Track length in distance units. The player and each rider stop being timed once they
			 * reach it.
			 */
			public static final int LEN=3060;
			/**
			 * Check-point spacing, a quarter of LEN. Strips appear near 765, 1530 and 2295; the
			 * finish line stands in for the one at 3060.
			 */
			public static final int CHKPT=765;
			/**
			 * Per-rider state for indices 0..3, one entry per computer rider.
			 */
			public int [] oDistance=new int [4];
			public int [] oMaxSpeed={4,4,5,5};
			public int [] oSpeed=new int [4];
			public int [] oJump=new int [4];
			/**
			 * [i][0] is the rider's lane column 0..3 into oX. [i][1] is its depth row relative to
			 * the player: 0..2 ahead (2 nearest), 3 level, 4 just behind, and -1 or 5 off screen.
			 */
			public int [][] oState=new int [4][2];
			public int [] oHealth=new int [4];
			public int [] oHtCtr=new int [4];
			public int [] oTime=new int [4];
			/**
			 * The four riders' times plus the player's in slot 4, sorted ascending by End.
			 */
			public int [] finalTime=new int [5];
			/**
			 * Lane change in progress: 0 means none. The value is the number of columns to move
			 * and its sign the direction; moveOpponent slides oXY and commits the new column on
			 * arrival.
			 */
			public int [] oMove=new int [4];
			/**
			 * Free screen position of a rider while it changes lane or is knocked down. Otherwise
			 * the rider is drawn at oX/oY.
			 */
			public int [][] oXY=new int [][]{{0,0},
											 {0,0},{0,0},{0,0}};
			/**
			 * x of lane column c (first index) at depth row r (second index 0..4).
			 */
			public int [][] oX={{64,43,26,-7,-6},
					   	   		{77,68,63,44,49},
					  		   {92,92,94,95,101},
					  		   {107,117,127,144,152}
			   				  };
			/**
			 * y of each depth row 0..4.
			 */
			public int [] oY={106,120,135,140,170};
			/**
			 * Gap per rider beyond which its speed is nudged toward the player's. The values
			 * differ so the riders do not all react at the same distance.
			 */
			public int [] oDiff={30,80,70,120};
	
	/**
	 * Main menu labels. The index order matches the switch in Intro.scroll, and entries 0 and 3
	 * are rewritten at run time.
	 */
	public String [] menu = {"Start2play","Game2play","How2play","Sound (on)", "Top Score","About","Exit"};
	public String [] submenu = {"Continue2play","Restart Race","Main Menu"};
	public String [] game2Play = {"So you think you\u2019re a tough guy?",
								  "Battle it out with 4 of the",
								  "meanest riders in a Desert Rally.",
								  "There are no rules in this race.",								  
								  "Get rough with the other riders",
								  "by pushing and kicking them",
								  "if they get close to you. Drive",
								  "over ZOOM Bars for extra speed",
								  "and shield. Do whatever it takes",
								  "to get in front of them. Just make",
								  "sure to reach the check-point in",
								  "time, or it\u2019s game over for you."};

	public String [] how2Play = {
								"4 or LEFT : Move left",
								"6 or RIGHT : Move right",
								"2 or UP : Punch",
								"5 or FIRE : Kick",
								"8 or DOWN : Slow down",								
								"The bike accelerates automatically.",
								"Drive over ZOOM Bars on the track",
								"for extra speed and shield. You",
								"must reach each check-point in",
								"time, or your bike would come to",
								"a halt."
								};
	
	
	
	/**
	 * Resets every per-race field to its start value: riders at staggered distances (19, 170, 120,
	 * -9) in lanes 0..3 with full health, and every scenery counter idle or waiting. It is called
	 * before each new race (from startApp, GameOver's fire and the submenu restart). Setting
	 * gameState to 1 makes the countdown run again.
	 */
	public void initVariables()
	{		
		oDistance[0]=19;
		oDistance[1]=170;
		oDistance[2]=120;
		oDistance[3]=-9;
		
		uDistance=0; //player distance pointer
		
		oSpeed[0]=0;
		oSpeed[1]=0;
		oSpeed[2]=0;
		oSpeed[3]=0;
		
		oJump[0]=0;
		oJump[1]=0;
		oJump[2]=0;
		oJump[3]=0;
		
		oMove[0]=0;
		oMove[1]=0;
		oMove[2]=0;
		oMove[3]=0;
		
		oHealth[0]=3;
		oHealth[1]=3;
		oHealth[2]=3;
		oHealth[3]=3;
		
		oHtCtr[0]=0;
		oHtCtr[1]=0;
		oHtCtr[2]=0;
		oHtCtr[3]=0;
		
		oTime[0]=0;
		oTime[1]=0;
		oTime[2]=0;
		oTime[3]=0;
		
		finalTime[0]=0;
		finalTime[1]=0;
		finalTime[2]=0;
		finalTime[3]=0;
		finalTime[4]=0;
		
		fPos=0;
				
		// Each rider starts in its own column. Riders 0 and 3 begin in rows 1 and 3 and the others
		// hidden, but the first distance update recomputes every row.
		oState[0][0]=0;
		oState[0][1]=1;
		oState[1][0]=1;
		oState[1][1]=-1;
		oState[2][0]=2;
		oState[2][1]=-1;
		oState[3][0]=3;
		oState[3][1]=3;
	
		up=0;
		down=0;
		left=0;
		right=0;
		fire=0;
		
		// Waiting values set when the first objects come: a tumbleweed and a sand patch are each
		// 50 steps away and the nitro is idle. roCount starts at 10, past the ramp steps 0..6, so
		// the race does not open with a jump.
		gCount=-50;
		cCount=-1;
		nCount=-10;
		cTurn=1;		
		saCount=-50;
		roCount=10;
		bikeDash=-1;
		fCount=-1;	
		saTurn=0;
		nTurn=0;
		dState=0;
		uPos=4;
		uHealth=4;
		uHtCtr=0;
		uTime=0; //moving time of player
		blinkState=0;
		saFreq=40;
		// -1 marks the shield, both blasts, the check-point strip and the three messages as
		// inactive.
		nitroState=-1;
		saBlast=-1;
		gBlast=-1;
		chkCount=-1;
		// Seconds on the race clock; each check-point adds 35.
		raceTime=60;
		chkMsg=-1;
		toCtr=-1;
		uFall=-1;
		
		gameState=1;
		countDown=3;
		bgState=0;
		bikeTurn=3; //middle
		bikeMove=0;
		lastTurn=0;
		
		bikeState=0; //standing
		bgX=-4;
		roadX=-23;
		roadState=0;
		userSpeed=0;
		
		bikeX=50;
		bikeY=140;
		
		attackState=0;
		
	}
	
	//Constructor method.
	public DesertRally() 
	{		
		// Intro is built first because its constructor fills WD and HT, which the other canvases
		// read.
		intro = new Intro(this);
		gameCanvas = new GameCanvas(this);
		gameOver = new GameOver(this);		
		display = Display.getDisplay(this);		
	}

	/**
	 * Loads every image and then the sounds on the calling thread. It calls intro.scroll after
	 * each group so the loading bar repaints with the new loadctr. Any exception ends loading at
	 * that point with a stack trace and leaves midletState and loadctr as they were.
	 */
	public void loadImages()
	{
		try
		{				
			
			imgintro=Image.createImage("/intro.png");
			loadctr++;
			intro.scroll();
			imgmenu=Image.createImage("/menutemplate.gif");			
			loadctr++;
			intro.scroll();
			joystick=Image.createImage("/joystick.png");			
			loadctr++;
			intro.scroll();
			for(int i=0;i<bikeParts.length;i++)
			{
				bikeParts[i]=Image.createImage("/b"+(i+1)+".png");				
			}
			// Larger groups add two to the counter so the bar roughly follows the work done.
			loadctr++;
			loadctr++;
			intro.scroll();
			for(int i=0;i<bikeFrames.length;i++)
			{			
				bikeFrames[i]=Image.createImage("/bike"+(i+1)+".png");			
			}
			loadctr++;
			loadctr++;
			intro.scroll();
			for(int i=0;i<figures.length;i++)
			{			
				figures[i]=Image.createImage("/a"+(i+1)+".png");			
			}
			loadctr++;
			loadctr++;
			intro.scroll();
			for(int i=0;i<figureJumps.length;i++)
			{			
				figureJumps[i]=Image.createImage("/ab"+(i+1)+".png");			
			}
			loadctr++;
			loadctr++;
			intro.scroll();
			for(int i=0;i<figureBikes.length;i++)
			{			
				figureBikes[i]=Image.createImage("/ad"+(i+1)+".png");			
			}
			loadctr++;
			loadctr++;
			intro.scroll();
			for(int i=0;i<blast.length;i++)
			{			
				blast[i]=Image.createImage("/blast"+(i+1)+".gif");				
			}
			loadctr++;
			intro.scroll();
			for(int i=0;i<cacti.length;i++)
			{			
				cacti[i]=Image.createImage("/c"+(i+1)+".gif");				
			}
			loadctr++;
			intro.scroll();
			for(int i=0;i<roadEffects.length;i++)
			{			
				roadEffects[i]=Image.createImage("/ro"+(i+1)+".png");			
			}
			loadctr++;
			loadctr++;
			intro.scroll();
			for(int i=0;i<sandImages.length;i++)
			{			
				sandImages[i]=Image.createImage("/sa"+(i+1)+".gif");			
			}
			loadctr++;
			loadctr++;
			intro.scroll();
			for(int i=0;i<tumbleweeds.length;i++)
			{			
				tumbleweeds[i]=Image.createImage("/t"+(i+1)+".png");			
			}
			loadctr++;
			intro.scroll();
			dust=Image.createImage("/dust.png");
			loadctr++;
			intro.scroll();
			shadow=Image.createImage("/shadow.png");			
			loadctr++;
			intro.scroll();					
			bgdesert=Image.createImage("/bgdesert.png");			
			loadctr++;
			intro.scroll();
			sky=Image.createImage("/sky.png");			
			loadctr++;
			intro.scroll();	
			// Each road frame moves the bar one step.
			for(int i=0;i<roads.length;i++)
			{			
				roads[i]=Image.createImage("/r"+(i+1)+".png");			
				loadctr++;
				intro.scroll();
			}
						
			createSound();
			loadctr++;
			intro.scroll();
			
			// The increments above add up to 28. Setting 35 fills the 105-pixel bar exactly (35*3)
			// and passes Intro.scroll's loadctr>34 test.
			midletState=1;
			loadctr=35;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
		/**
		 * Sorts the first range entries of toSort ascending in place with gap insertion passes.
		 * The gap starts at 3; after that pass 3/2 gives 1, and after the gap-1 pass 1/2 is 0 with
		 * increment==1, which ends the loop. The last pass is a plain insertion sort, so the
		 * result is sorted for any input.
		 */
		public void shellSort(int[] toSort, int range)
		{
			int arrayLength = range; 
			int increment = 3; 
			
			// Keep looping until the increment is 0
			while  (increment > 0)
			{
				// Run insertion sort for every element in 
				// increment steps
				for (int i=0; i < arrayLength; i++)
				{
					int j = i;
					int tempValue = toSort[i];
					// Shifts larger entries one gap to the right until tempValue's slot is found.
					// The j>=increment test keeps the index in bounds.
					while ((j >= increment) && (toSort[j-increment] > tempValue))
					{
						toSort[j] = toSort[j - increment];
						j = j - increment;
					}
					toSort[j] = tempValue;
				}
				// Resize the increment
				if  (increment / 2 != 0)
					increment = increment/2;
				else if  (increment == 1)
					increment = 0;
				else
					increment = 1;			
			}
		}	
			
	/**
	 * Riders still short of LEN get a projected time: remaining distance divided by top speed. For
	 * example, rider 0 at 2900 with oMaxSpeed 4 gets (3060-2900)/4=40 more steps.
	 */
	public void End() //Calculates the time
	{
		/*motor time  add*/
		for (int i=0;i<oDistance.length;i++)
		{
			if(oDistance[i]<LEN)
			{
				int temp=((LEN-oDistance[i])/oMaxSpeed[i]);
				oTime[i]+=temp;
			}
			finalTime[i]=oTime[i];
		}
		// After the sort the player's slot index is lost, so GameOver.paint finds the player's
		// time by value.
		finalTime[4]=uTime;

		shellSort(finalTime,finalTime.length);
		// midletState 3 stops FieldMover from advancing any screen while GameOver is shown.
		midletState=3;
		display.setCurrent(gameOver);
		highscorecheck=true;
	}

	/**
	 * Writes pscore as the only record by deleting and recreating the store, so the new record is
	 * again record 1, which HighScoreDisplayDB reads. A missing record is treated as zero. Any
	 * RecordStoreException ends the method without writing.
	 */
	public void HighScore(int pscore)
	{		
		RecordStore rs = null;
		byte [] temp=new byte[2];
		
		try {
			rs=RecordStore.openRecordStore(DBNAME,true);
			try {temp = rs.getRecord(1);}
			catch (InvalidRecordIDException e) {temp[0]=0;temp[1]=0;}
			
			int dbScore=temp[0]*SCORE_DIV+temp[1];
			// Splits the value into quotient and remainder by 125; for example, 310 becomes {2,
			// 60}.
			temp[0]=(byte)(pscore/SCORE_DIV);
			temp[1]=(byte)(pscore%SCORE_DIV);
						
			// The store is closed before deleteRecordStore because MIDP refuses to delete a store
			// that is still open.
			rs.closeRecordStore();
			rs=null;
			RecordStore.deleteRecordStore(DBNAME);		
			rs=RecordStore.openRecordStore(DBNAME,true);
	
			rs.addRecord(temp, 0, temp.length);	
			rs.closeRecordStore();
		}
		catch (RecordStoreException E) 
		{ }
	}


	/**
	 * Returns the stored best time as byte0*125+byte1, or 0 when record 1 does not exist or the
	 * store fails. Callers treat 0 as no completed race. The store is created if absent.
	 */
	public int HighScoreDisplayDB()
	{		
		RecordStore rs = null;
		byte [] tempDB=new byte[2];
		
		try 
		{
			rs=RecordStore.openRecordStore(DBNAME,true);
			try 
			{
				tempDB = rs.getRecord(1);
				rs.closeRecordStore();
				rs=null;
				return tempDB[0]*SCORE_DIV+tempDB[1];
			}
			catch (InvalidRecordIDException e) 
			{
				tempDB[0]=0;				
				rs.closeRecordStore();	
				rs=null;
				return 0;
			}			
		}
		catch (RecordStoreException E) 
		{ 
			return 0;
		}		
	}

	//Main part of the code
	public void startApp() 
	{	
		// midletState is 0 only before the first start. A resume after pauseApp finds the timer
		// running and every screen as it was left, so nothing is set up again.
		if(midletState!=0)
			return;
		try
		{
			loading=Image.createImage("/loading.gif");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// End points of the nitro strip's edges, from y 113 down to y 220: left outer (69 to 16),
		// left inner (78 to 44), right inner (98 to 133), right outer (110 to 163).
		leftX1=69;
		leftX2=16;
		Y1=113;
		Y2=220;
		
		lX1=78;
		lX2=44;
		
		rightX1=98;
		rightX2=133;
		
		rX1=110;
		rX2=163;

		leftdX=leftX2-leftX1;
		ldX=lX2-lX1;
		rightdX=rightX2-rightX1;
		rdX=rX2-rX1;
		dY=Y2-Y1;	
		
		// Integer slopes with truncation: leftM=107/-53=-2, lM=107/-34=-3, rightM=107/35=3,
		// rM=107/53=2. drawNitro divides by these, so none of them may be 0.
		leftM=dY/leftdX;
		lM=dY/ldX;
		rightM=dY/rightdX;
		rM=dY/rdX;
		
		con2play=false;
		loadctr=0;
		startGame=0;
		count=1;
		sound=0;	
					
		g2pY=TEXT_START;
		h2pY=TEXT_START;		
		line=12;		
		blinkvisible=true;
		random=new Random();
		// The task is scheduled every 50 ms starting at once. It runs on the timer thread,
		// alongside the key callbacks and paints on the UI thread.
		FieldMover mover = new FieldMover(this);
		Timer timer = new Timer();
		timer.schedule(mover, 0, 50);//Delay, Time between tasks	
		// midletState is set to 1 before loading, so the timer's Intro.scroll calls also keep the
		// loading screen repainting.
		midletState=1;
		initVariables();
		display.setCurrent(intro);				
		// Runs last and blocks startApp until every resource has been read.
		loadImages();
	}

	public void pauseApp() { }


	public void destroyApp(boolean destroy) 
	{}
	
	public int abs(int v)
	{
		if(v<0)
			return -v;
		return v;
	}

	/**
	 * Reads a tone resource into the shared buffer with one read call, copies the bytes read into
	 * an array of exact size, and wraps them as a tone-format Sound. Any exception, including a
	 * missing resource, is logged and returns null. An empty resource makes read return -1, the
	 * array allocation throws, and null is returned.
	 */
	public static Sound loadSound(MIDlet midlet, String file, byte[] data){
		DataInputStream dis;
		Sound sound;

		try {
			dis = new DataInputStream(midlet.getClass().getResourceAsStream(file));

			byte[] lvData = new byte[dis.read(data)];

			System.arraycopy(data, 0, lvData, 0, lvData.length);

			sound = new Sound(lvData,Sound.FORMAT_TONE);

			dis.close();
			dis = null;

		} catch (Exception lvEx) {
			lvEx.printStackTrace();
			sound = null;
		}

		return sound;
	}
		 
		  /*Sound*/
		  public void createSound(){
			  try {
				 
				introSound=loadSound(this,"/intro.ott",soundBuffer);
				overSound=loadSound(this,"/over.ott",soundBuffer);
				fallSound=loadSound(this,"/fall.ott",soundBuffer);
				kickSound=loadSound(this,"/kick.ott",soundBuffer);
							  
				introSound.setGain(50);
				overSound.setGain(50);
				fallSound.setGain(50);
				kickSound.setGain(50);
			  } catch (Exception e)
			  {}
		  }
	
		
	/**
	 * Race screen. scroll advances the whole simulation once per timer tick, and paint draws the
	 * scene from the shared fields, back to front.
	 */
	public static class GameCanvas extends FullCanvas		
	{        
		private final DesertRally rally;

		public GameCanvas(DesertRally rally)
		{
			this.rally = rally;
			rally.highscorecheck=true;
			rally.highscoretext=false;
		}
		
		/**
		 * Resetting count on show and hide restarts the count%N cadences from the same phase each
		 * time.
		 */
		protected void showNotify()
		{
			rally.count=1;
		}
	
		protected void hideNotify()
		{
			rally.count=1;
		}
		  
		/**
		 * Draws the countdown frame (gameState 1) or the race frame (gameState 2) in layers: sky
		 * and backdrop, far scenery, road, near scenery, ramp, player and riders, then the HUD,
		 * which both states share. Objects at steps 0..1 are drawn before the road image and later
		 * steps after it, so they seem to rise over the horizon. Any exception drops the rest of
		 * the frame with a stack trace.
		 */
		public void paint(Graphics g)
		{
			try {				
					// DirectGraphics is used for mirrored and rotated sprites and for ARGB
					// triangles.
					DirectGraphics dg=DirectUtils.getDirectGraphics(g);				
					if(rally.gameState==1)
					{		
						g.drawImage(rally.sky,0,0,Graphics.TOP|Graphics.LEFT);
						g.drawImage(rally.bgdesert,rally.bgX,70,Graphics.TOP|Graphics.LEFT);	
						
						g.drawImage(rally.roads[rally.roadState], rally.roadX,103,Graphics.TOP|Graphics.LEFT);
					
						g.drawImage(rally.bikeParts[0],rally.bikeX,rally.bikeY-1,Graphics.TOP|Graphics.LEFT);
					
					
						for(int i=0;i<rally.oSpeed.length;i++)
						{
							// Rows 0..2 use figureBikes[3..1], so the nearest row ahead gets index
							// 1. Row 3 uses figures[1] and row 4 uses figureBikes[0].
							if(rally.oState[i][1]>=0 && rally.oState[i][1]<3)
								g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);								
							else if(rally.oState[i][1]==3)
							{
								g.drawImage(rally.figures[1],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);								
							}
							else if(rally.oState[i][1]==4)
							{	
								g.drawImage(rally.figureBikes[0],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);								
							}
						}
						
						g.setColor(255,0,0);
						// Red disc with the countdown digit at the screen centre. scroll lowers
						// countDown once per second.
						g.fillArc(rally.WD/2-12,rally.HT/2-12,24,24,0,360);
						g.setColor(255,255,255);
						g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
						g.drawString(""+rally.countDown,rally.WD/2,rally.HT/2-5,Graphics.HCENTER|Graphics.TOP);
					}
					else if(rally.gameState==2)
					{
						g.setColor(0,0,0);
						g.drawImage(rally.sky,0,0,Graphics.TOP|Graphics.LEFT);
				
						// bgState 0 draws the backdrop at bgX, y 70. States 1..3 draw it at x 0
						// and y 68 or 66, so the backdrop bobs as bgState cycles.
						if (rally.bgState==0)
						{
							g.drawImage(rally.bgdesert,rally.bgX,70,Graphics.TOP|Graphics.LEFT);
						}
						else if (rally.bgState==1 || rally.bgState==3)
						{
							g.drawImage(rally.bgdesert,0,68,Graphics.TOP|Graphics.LEFT);
						}
						else if (rally.bgState==2)
						{
							g.drawImage(rally.bgdesert,0,66,Graphics.TOP|Graphics.LEFT);
						}
				
						if(rally.gCount==0 || rally.gCount==1)	
						{
							// The x adds 23-|roadX| to the table value; with roadX at its initial
							// -23 the shift is 0.
							g.drawImage(rally.tumbleweeds[0],rally.tRightPos[0][rally.gCount]+(23-rally.abs(rally.roadX)),rally.tRightPos[1][rally.gCount],Graphics.TOP|Graphics.LEFT);
						}
				
						if(rally.cTurn==0 && (rally.cCount==0 || rally.cCount==1))
						{
							g.drawImage(rally.cacti[0],rally.cLeftPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cLeftPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
						}
						else if (rally.cTurn==1 && (rally.cCount==0 || rally.cCount==1))
						{
							g.drawImage(rally.cacti[0],rally.cRightPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cRightPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
						}
				
						if( (rally.saCount==0 || rally.saCount==1) && rally.saTurn==0)
						{
							g.drawImage(rally.sandImages[0],rally.saPosx1[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
							g.drawImage(rally.sandImages[0],rally.saPosx2[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
					
						}
						else if((rally.saCount==0 || rally.saCount==1) && rally.saTurn==1)
						{
							g.drawImage(rally.sandImages[0],rally.saPosx3[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
							g.drawImage(rally.sandImages[0],rally.saPosx4[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
						}
				
						g.drawImage(rally.roads[rally.roadState],rally.roadX,103,Graphics.TOP|Graphics.LEFT);
				
						// The cactus image changes every three steps: 2..4 cacti[0], 5..7
						// cacti[1], 8..10 cacti[2], 11..13 cacti[3], 14..15 cacti[4]. cTurn picks
						// the left or right table.
						if(rally.cTurn==0)
						{
							if(rally.cCount>1 && rally.cCount<=4)
							{
								g.drawImage(rally.cacti[0],rally.cLeftPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cLeftPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
							}
							else if (rally.cCount>4 && rally.cCount<=7)
							{
								g.drawImage(rally.cacti[1],rally.cLeftPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cLeftPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.cCount>7 && rally.cCount<=10)
							{
								g.drawImage(rally.cacti[2],rally.cLeftPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cLeftPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.cCount>10&& rally.cCount<=13)
							{
								g.drawImage(rally.cacti[3],rally.cLeftPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cLeftPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.cCount>13 && rally.cCount<=15)
							{
								g.drawImage(rally.cacti[4],rally.cLeftPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cLeftPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
							}
						}
						else if(rally.cTurn==1)
						{
							if(rally.cCount>1 && rally.cCount<=4)
							{
								g.drawImage(rally.cacti[0],rally.cRightPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cRightPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.cCount>4 && rally.cCount<=7)
							{
								g.drawImage(rally.cacti[1],rally.cRightPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cRightPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.cCount>7 && rally.cCount<=10)
							{
								g.drawImage(rally.cacti[2],rally.cRightPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cRightPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.cCount>10 && rally.cCount<=13)
							{
								g.drawImage(rally.cacti[3],rally.cRightPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cRightPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.cCount>13 && rally.cCount<=15)
							{
								g.drawImage(rally.cacti[4],rally.cRightPos[0][rally.cCount]+(23-rally.abs(rally.roadX)),rally.cRightPos[1][rally.cCount],Graphics.TOP|Graphics.LEFT);
							}
						}
						
						// Finish strip: one line at fPosY[fCount] plus fCount/2 lines below it,
						// each one pixel wider per side, so the strip thickens as it nears. For
						// example, fCount 6 draws four lines from y 142 to 145.
						try{
						if(rally.fCount>=0 && rally.fCount<=12 )
						{
							g.setColor(255,255,255);
							g.drawLine(rally.fPosX[0][rally.fCount],rally.fPosY[rally.fCount],rally.fPosX[1][rally.fCount],rally.fPosY[rally.fCount]);
							for(int j=1;j<=rally.fCount/2;j++)
							{
								g.drawLine(rally.fPosX[0][rally.fCount]-j,rally.fPosY[rally.fCount]+j,rally.fPosX[1][rally.fCount]+j,rally.fPosY[rally.fCount]+j);
							}
						}
						}catch(Exception e){}
						
						//check point draw
						try{
						// The same strip for a check-point, driven by chkCount.
						if(rally.chkCount>=0 && rally.chkCount<=12 )
						{
							g.setColor(255,255,255);
							g.drawLine(rally.fPosX[0][rally.chkCount],rally.fPosY[rally.chkCount],rally.fPosX[1][rally.chkCount],rally.fPosY[rally.chkCount]);
							for(int j=1;j<=rally.chkCount/2;j++)
							{
								g.drawLine(rally.fPosX[0][rally.chkCount]-j,rally.fPosY[rally.chkCount]+j,rally.fPosX[1][rally.chkCount]+j,rally.fPosY[rally.chkCount]+j);
							}
						}
						}catch(Exception e){}
				
						// While nCount runs -9..-1 a green triangle flashes on even values over
						// the lane where the strip will come, with nTurn 0 on the left. 0xFF00FF00
						// is opaque green in ARGB.
						if(rally.nCount>-10 && rally.nCount<0 && rally.nCount%2==0)
						{
							if(rally.nTurn==0)
							{
								dg.fillTriangle(69,107,81,107,75,113,0xFF00FF00);
							}
							else 
							{
								dg.fillTriangle(98,107,110,107,104,113,0xFF00FF00);
							}
						}
						else if(rally.nCount>=0)
						{
							// From nCount 0 the strip itself is drawn, starting at row y
							// fPosY[nCount].
							drawNitro(g,rally.fPosY[rally.nCount]);
						}
				
						// The tumbleweed changes image every three steps like the cacti. From step
						// 11 a running gBlast replaces it with two blast frames at fixed offsets.
						if(rally.gCount!=-50)
						{
							if(rally.gCount>1 && rally.gCount<5)		
							{
								g.drawImage(rally.tumbleweeds[0],rally.tRightPos[0][rally.gCount]+(23-rally.abs(rally.roadX)),rally.tRightPos[1][rally.gCount],Graphics.TOP|Graphics.LEFT);
							}
							else if (rally.gCount>=5 && rally.gCount<8)
							{
								g.drawImage(rally.tumbleweeds[1],rally.tRightPos[0][rally.gCount]+(23-rally.abs(rally.roadX)),rally.tRightPos[1][rally.gCount],Graphics.TOP|Graphics.LEFT);
							}
							else if (rally.gCount>=8 && rally.gCount<11)
							{
								g.drawImage(rally.tumbleweeds[2],rally.tRightPos[0][rally.gCount]+(23-rally.abs(rally.roadX)),rally.tRightPos[1][rally.gCount],Graphics.TOP|Graphics.LEFT);
							}
							else if (rally.gCount>=11 && rally.gCount<14)
							{
								if(rally.gBlast>=0)
								{
									g.drawImage(rally.blast[rally.gBlast],rally.tRightPos[0][rally.gCount]-9,rally.tRightPos[1][rally.gCount]-9,Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.blast[rally.gBlast],rally.tRightPos[0][rally.gCount]+25,rally.tRightPos[1][rally.gCount]-9,Graphics.TOP|Graphics.LEFT);
								}
								else
								g.drawImage(rally.tumbleweeds[3],rally.tRightPos[0][rally.gCount]+(23-rally.abs(rally.roadX)),rally.tRightPos[1][rally.gCount],Graphics.TOP|Graphics.LEFT);
							}
							else if (rally.gCount>=14 && rally.gCount<15)
							{
								if(rally.gBlast>=0)
								{
									g.drawImage(rally.blast[rally.gBlast],rally.tRightPos[0][rally.gCount]-9,rally.tRightPos[1][rally.gCount]-9,Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.blast[rally.gBlast],rally.tRightPos[0][rally.gCount]+25,rally.tRightPos[1][rally.gCount]-9,Graphics.TOP|Graphics.LEFT);
								}
								else
									g.drawImage(rally.tumbleweeds[4],rally.tRightPos[0][rally.gCount]+(23-rally.abs(rally.roadX)),rally.tRightPos[1][rally.gCount],Graphics.TOP|Graphics.LEFT);
							}
						}
						
						// Sand patches follow the same three-step image progression and blast
						// takeover, always as a pair of images on the side chosen by saTurn.
						if(rally.saTurn==0)
						{			
							if(rally.saCount>1 && rally.saCount<5)
							{
								g.drawImage(rally.sandImages[0],rally.saPosx1[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								g.drawImage(rally.sandImages[0],rally.saPosx2[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.saCount>=5 && rally.saCount<8)
							{
								g.drawImage(rally.sandImages[1],rally.saPosx1[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								g.drawImage(rally.sandImages[1],rally.saPosx2[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.saCount>=8 && rally.saCount<11)
							{
								g.drawImage(rally.sandImages[2],rally.saPosx1[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								g.drawImage(rally.sandImages[2],rally.saPosx2[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.saCount>=11 && rally.saCount<14)
							{
								if(rally.saBlast>=0)
								{
									g.drawImage(rally.blast[rally.saBlast],rally.saPosx1[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.blast[rally.saBlast],rally.saPosx2[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								}
								else
								{
									g.drawImage(rally.sandImages[3],rally.saPosx1[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.sandImages[3],rally.saPosx2[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								}
							}
							else if(rally.saCount>=14 && rally.saCount<15)
							{
								if(rally.saBlast>=0)
								{
									g.drawImage(rally.blast[rally.saBlast],rally.saPosx1[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.blast[rally.saBlast],rally.saPosx2[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								}
								else
								{	
									g.drawImage(rally.sandImages[4],rally.saPosx1[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.sandImages[4],rally.saPosx2[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								}
							}
						}
						else if(rally.saTurn==1)
						{
							if(rally.saCount>1 && rally.saCount<5)
							{
								g.drawImage(rally.sandImages[0],rally.saPosx3[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								g.drawImage(rally.sandImages[0],rally.saPosx4[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.saCount>=5 && rally.saCount<8)
							{
								g.drawImage(rally.sandImages[1],rally.saPosx3[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								g.drawImage(rally.sandImages[1],rally.saPosx4[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.saCount>=8 && rally.saCount<11)
							{
								g.drawImage(rally.sandImages[2],rally.saPosx3[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								g.drawImage(rally.sandImages[2],rally.saPosx4[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.saCount>=11 && rally.saCount<14)
							{
								if(rally.saBlast>=0)
								{
									g.drawImage(rally.blast[rally.saBlast],rally.saPosx3[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.blast[rally.saBlast],rally.saPosx4[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								}
								else
								{
									g.drawImage(rally.sandImages[3],rally.saPosx3[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.sandImages[3],rally.saPosx4[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								}
							}
							else if(rally.saCount>=14 && rally.saCount<15)
							{
								if(rally.saBlast>=0)
								{
									g.drawImage(rally.blast[rally.saBlast],rally.saPosx3[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.blast[rally.saBlast],rally.saPosx4[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								}
								else
								{
									g.drawImage(rally.sandImages[4],rally.saPosx3[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.sandImages[4],rally.saPosx4[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
								}
							}
						}
				
						// opponents ahead of the player
						if(rally.roCount>6)
						{
							// Once roCount passes 6, riders ahead in rows 0..2 are drawn under the
							// ramp layer, at their lane x or at oXY while changing lane.
							for(int i=0;i<rally.oSpeed.length;i++)
							{
								if(rally.oMove[i]==0)
								{
									if(rally.oState[i][1]>=0 && rally.oState[i][1]<3)
									{
										g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);
										g.setColor(255,0,0);
									}
								}
								else
								{
									if(rally.oState[i][1]>=0 && rally.oState[i][1]<3)
									{
										g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oXY[i][0],rally.oXY[i][1],Graphics.TOP|Graphics.LEFT);									
										g.setColor(255,0,0);
									}
								}							
							}
						}
						else
						{
							// During ramp steps 0..6 a rider ahead is drawn here only after the
							// ramp image has passed its row: row 0 from step 1, row 1 at 5..6, row
							// 2 at 6. At the other steps the later pass draws it lifted over the
							// ramp.
							for(int i=0;i<rally.oSpeed.length;i++)
							{
								if(rally.oMove[i]==0)
								{
									switch(rally.oState[i][1])
									{
										case 0:
										{
											if(rally.roCount!=0)
											g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);									
										}
										break;
										case 1:
										{
											if(rally.roCount==5 || rally.roCount==6)
											g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);									
										}
										break;
										case 2:
										{
											if(rally.roCount==6)
											g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);									
										}
										break;
									}
								}							
							}
						}
				
						// Ramp image for roCount 0..5, drawn at x 0 and mirrored at x 90 to cover
						// both halves of the road. Step 6 reuses image 5 because the array holds
						// six images.
						if(rally.roCount>=0 && rally.roCount<=6)
						{
							if(rally.roCount!=6)
							{
								g.drawImage(rally.roadEffects[rally.roCount],0,rally.roPosY[rally.roCount],Graphics.TOP|Graphics.LEFT);
								dg.drawImage(rally.roadEffects[rally.roCount],90,rally.roPosY[rally.roCount],Graphics.TOP|Graphics.LEFT,DirectGraphics.FLIP_HORIZONTAL);
							}
							else
							{
								g.drawImage(rally.roadEffects[rally.roCount-1],0,rally.roPosY[rally.roCount],Graphics.TOP|Graphics.LEFT);
								dg.drawImage(rally.roadEffects[rally.roCount-1],90,rally.roPosY[rally.roCount],Graphics.TOP|Graphics.LEFT,DirectGraphics.FLIP_HORIZONTAL);
							}
						}
						
						// An odd blinkState skips the player sprite, so the bike flickers while
						// blinkState counts up after a respawn.
						if(rally.bikeState==0 && rally.blinkState%2==0)				
						{
							g.drawImage(rally.bikeParts[0],rally.bikeX,rally.bikeY-1,Graphics.TOP|Graphics.LEFT);				
						}
						else if(rally.bikeState==1 && rally.blinkState%2==0)
						{
							// attackState picks the frame: 1..2 and 6..7 are the lead-in frames of
							// punch and kick, 3..4 the punch hit, 8..9 the kick hit. lastTurn, set
							// toward the nearest level rider, mirrors the sprite, and mirrored
							// sprites are shifted 10 px left.
							if(rally.attackState==0)
							{
								if(rally.bikeTurn==3)	//straight
								{
									g.drawImage(rally.bikeParts[1],rally.bikeX,rally.bikeY,Graphics.TOP|Graphics.LEFT);
								}
								else if(rally.bikeTurn==2)	//left turn
								{
									g.drawImage(rally.bikeParts[2],rally.bikeX,rally.bikeY,Graphics.TOP|Graphics.LEFT);
								}
								else if(rally.bikeTurn==1) //full turn
								{
									g.drawImage(rally.bikeParts[3],rally.bikeX,rally.bikeY,Graphics.TOP|Graphics.LEFT);
								}
								else if(rally.bikeTurn==4) //right turn
								{
									dg.drawImage(rally.bikeParts[2],rally.bikeX-10,rally.bikeY,Graphics.TOP|Graphics.LEFT,DirectGraphics.FLIP_HORIZONTAL);
								}
								else if(rally.bikeTurn==5)
								{
									dg.drawImage(rally.bikeParts[3],rally.bikeX-10,rally.bikeY,Graphics.TOP|Graphics.LEFT,DirectGraphics.FLIP_HORIZONTAL);
								}
							}					
							else if ((rally.attackState>=1 && rally.attackState<=2) || (rally.attackState>=6 && rally.attackState<=7))
							{
								if(rally.lastTurn==0)
								{
									g.drawImage(rally.bikeParts[2],rally.bikeX,rally.bikeY,Graphics.TOP|Graphics.LEFT);
								}
								else if(rally.lastTurn==1)
								{
									dg.drawImage(rally.bikeParts[2],rally.bikeX-10,rally.bikeY,Graphics.TOP|Graphics.LEFT,DirectGraphics.FLIP_HORIZONTAL);
								}
							}
							else if ((rally.attackState>=3 && rally.attackState<=4 ))
							{
								if(rally.lastTurn==0)
								{
									g.drawImage(rally.bikeParts[4],rally.bikeX,rally.bikeY,Graphics.TOP|Graphics.LEFT);
								}
								else if(rally.lastTurn==1)
								{
									dg.drawImage(rally.bikeParts[4],rally.bikeX-10,rally.bikeY,Graphics.TOP|Graphics.LEFT,DirectGraphics.FLIP_HORIZONTAL);
								}
							}
							else if ((rally.attackState>=8 && rally.attackState<=9 ))
							{
								if(rally.lastTurn==0)
								{
									g.drawImage(rally.bikeParts[5],rally.bikeX,rally.bikeY,Graphics.TOP|Graphics.LEFT);
								}
								else if(rally.lastTurn==1)
								{
									dg.drawImage(rally.bikeParts[5],rally.bikeX-10,rally.bikeY,Graphics.TOP|Graphics.LEFT,DirectGraphics.FLIP_HORIZONTAL);
								}
							}
						}
						else if(rally.bikeState==2 && rally.blinkState%2==0)
						{
							// In the air the bike is lifted 15 px at step 5 and 25 px at step 6.
							// At speed 6 or more the jump lasts to step 8 (25, then 15). The
							// shadow stays on the bottom edge of the screen.
							if(rally.userSpeed<6)
							{
								if(rally.roCount==5)
								{
									g.drawImage(rally.bikeParts[7],rally.bikeX,rally.bikeY-15,Graphics.TOP|Graphics.LEFT);									
									g.drawImage(rally.shadow,rally.bikeX,rally.HT-rally.shadow.getHeight(),Graphics.TOP|Graphics.LEFT);
								}				
								else if(rally.roCount==6)
								{
									g.drawImage(rally.bikeParts[7],rally.bikeX,rally.bikeY-25,Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.shadow,rally.bikeX,rally.HT-rally.shadow.getHeight(),Graphics.TOP|Graphics.LEFT);
								}				
							}
							else
							{
								if(rally.roCount==5)
								{
									g.drawImage(rally.bikeParts[7],rally.bikeX,rally.bikeY-15,Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.shadow,rally.bikeX,rally.HT-rally.shadow.getHeight(),Graphics.TOP|Graphics.LEFT);
								}
								else if(rally.roCount==6)
								{
									g.drawImage(rally.bikeParts[7],rally.bikeX,rally.bikeY-25,Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.shadow,rally.bikeX,rally.HT-rally.shadow.getHeight(),Graphics.TOP|Graphics.LEFT);
								}
								else if(rally.roCount==7)
								{
									g.drawImage(rally.bikeParts[7],rally.bikeX,rally.bikeY-25,Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.shadow,rally.bikeX,rally.HT-rally.shadow.getHeight(),Graphics.TOP|Graphics.LEFT);
								}
								else if(rally.roCount==8)
								{
									g.drawImage(rally.bikeParts[7],rally.bikeX,rally.bikeY-15,Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.shadow,rally.bikeX,rally.HT-rally.shadow.getHeight(),Graphics.TOP|Graphics.LEFT);
								}
							}
						}
						else if(rally.bikeState==3 && rally.blinkState%2==0)
						{
							g.drawImage(rally.bikeParts[6],rally.bikeX,rally.bikeY,Graphics.TOP|Graphics.LEFT);
						}
						else if(rally.bikeState==4)
						{
							// Crash: bikeDash pairs 0..7 pick the tumble frames, then the last
							// frame stays with alternating dust while the bike still moves. With
							// sound on, the fall tone starts at dash step 1 unless it is already
							// playing.
							if(rally.sound==0)
							{
								if(rally.bikeDash==1 &&  rally.fallSound.getState()!=Sound.SOUND_PLAYING)
								{
									try{rally.fallSound.play(1);
									}catch(Exception e)
									{ }
								}
							}
							
							if(rally.bikeDash==0 || rally.bikeDash==1)
							{
								g.drawImage(rally.bikeFrames[0],rally.bikeX-7,rally.bikeY+25,Graphics.TOP|Graphics.LEFT);
								g.drawImage(rally.bikeParts[8],rally.bikeX-14,rally.bikeY+2,Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.bikeDash==2 || rally.bikeDash==3)
							{
								g.drawImage(rally.bikeFrames[1],rally.bikeX-22,rally.bikeY+28,Graphics.TOP|Graphics.LEFT);
								dg.drawImage(rally.bikeParts[8],rally.bikeX-9, rally.bikeY-14, Graphics.TOP|Graphics.LEFT, DirectGraphics.ROTATE_90 );
							}        	
							else if(rally.bikeDash==4 || rally.bikeDash==5)
							{
								g.drawImage(rally.bikeFrames[2],rally.bikeX-34,rally.bikeY+19,Graphics.TOP|Graphics.LEFT);
								g.drawImage(rally.bikeParts[9],rally.bikeX-6, rally.bikeY+10,Graphics.TOP|Graphics.LEFT);
							}
							else if(rally.bikeDash==6 || rally.bikeDash==7)            
							{
								g.drawImage(rally.bikeFrames[3],rally.bikeX-33, rally.bikeY+32,Graphics.TOP|Graphics.LEFT);
								g.drawImage(rally.bikeParts[10],rally.bikeX+3, rally.bikeY+17,Graphics.TOP|Graphics.LEFT);
								if(rally.userSpeed>0)
								{
									if(rally.dState==0)	
									{
										g.drawImage(rally.dust,rally.bikeX-33, rally.bikeY+45,Graphics.TOP|Graphics.LEFT);
										g.drawImage(rally.dust,rally.bikeX+3, rally.bikeY+30,Graphics.TOP|Graphics.LEFT);
									}
									else 
									{
										dg.drawImage(rally.dust,rally.bikeX-33, rally.bikeY+45,Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
										dg.drawImage(rally.dust,rally.bikeX+3, rally.bikeY+30,Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
									}
								}
							} 
							else if(rally.bikeDash>=8)
							{
								g.drawImage(rally.bikeFrames[3],rally.bikeX-33, rally.bikeY+32,Graphics.TOP|Graphics.LEFT);
								g.drawImage(rally.bikeParts[10],rally.bikeX+3, rally.bikeY+17,Graphics.TOP|Graphics.LEFT);
								if(rally.userSpeed>0)
								{
									if(rally.dState==0)	
									{
										g.drawImage(rally.dust,rally.bikeX-33, rally.bikeY+45,Graphics.TOP|Graphics.LEFT);
										g.drawImage(rally.dust,rally.bikeX+3, rally.bikeY+30,Graphics.TOP|Graphics.LEFT);
									}	
									else 
									{
										dg.drawImage(rally.dust,rally.bikeX-33, rally.bikeY+45,Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
										dg.drawImage(rally.dust,rally.bikeX+3, rally.bikeY+30,Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
									}
								}
							}
						}
						
						// Second rider pass, drawn over the player. oJump 20..23 draws a
						// knocked-down rider's two fall frames at oXY, and higher values draw
						// nothing. Otherwise this pass draws rows 3 and 4 and riders lifted by the
						// ramp.
						for(int i=0;i<rally.oSpeed.length;i++)
						{
							if(rally.oJump[i]>=20)
							{							
								if(rally.oJump[i]==20 || rally.oJump[i]==21)
								{
									g.drawImage(rally.figureJumps[0],rally.oXY[i][0]-7,rally.oXY[i][1]+25,Graphics.TOP|Graphics.LEFT);
									g.drawImage(rally.figures[8],rally.oXY[i][0]-14,rally.oXY[i][1]+2,Graphics.TOP|Graphics.LEFT);  
								}
								else if (rally.oJump[i]==22 || rally.oJump[i]==23)
								{
									g.drawImage(rally.figureJumps[1],rally.oXY[i][0]-22,rally.oXY[i][1]+35,Graphics.TOP|Graphics.LEFT);
									dg.drawImage(rally.figures[8],rally.oXY[i][0]-9, rally.oXY[i][1]-7, Graphics.TOP|Graphics.LEFT, DirectGraphics.ROTATE_90 );
								}	 
							}	
							else 
							{
								if(rally.roCount>6)	
								{
									if(rally.oMove[i]==0)
									{
										if(rally.oState[i][1]==3)
										{
											// oJump 1..2 and 3..4 are a rider's swing frames, 6..7
											// and 8..9 the mirrored ones. Values 5 and 10 never
											// last because scroll turns them into -4, a cooldown
											// that counts up to 0 with no swing frame.
											if(rally.oJump[i]>=1 && rally.oJump[i]<=2 )
											{
												g.drawImage(rally.figures[2],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);
											}	
											else if(rally.oJump[i]>=3 && rally.oJump[i]<=4 )
											{
												g.drawImage(rally.figures[5],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);
											}
											else if(rally.oJump[i]>=6 && rally.oJump[i]<=7 )
											{
												dg.drawImage(rally.figures[2],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
											}	
											else if(rally.oJump[i]>=8 && rally.oJump[i]<=9 )				
											{
												dg.drawImage(rally.figures[5],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
											}						
											else 
											{									
												g.drawImage(rally.figures[1],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);										
											}
										}
										else if(rally.oState[i][1]==4)
										{
											g.drawImage(rally.figureBikes[0],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);
											g.setColor(255,0,0);
										}
									}
									else //move ==1 or -1
									{
										if(rally.oState[i][1]==3)
										{
											if(rally.oJump[i]>=1 && rally.oJump[i]<=2 )
											{
												g.drawImage(rally.figures[2],rally.oXY[i][0],rally.oXY[i][1],Graphics.TOP|Graphics.LEFT);
											}	
											else if(rally.oJump[i]>=3 && rally.oJump[i]<=4 )
											{
												g.drawImage(rally.figures[5],rally.oXY[i][0],rally.oXY[i][1],Graphics.TOP|Graphics.LEFT);
											}
											else if(rally.oJump[i]>=6 && rally.oJump[i]<=7 )
											{
												dg.drawImage(rally.figures[2],rally.oXY[i][0],rally.oXY[i][1],Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
											}	
											else if(rally.oJump[i]>=8 && rally.oJump[i]<=9)				
											{
												dg.drawImage(rally.figures[5],rally.oXY[i][0],rally.oXY[i][1],Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
											}						
											else if(rally.oMove[i]<0)
											{
												g.drawImage(rally.figures[3],rally.oXY[i][0],rally.oXY[i][1],Graphics.TOP|Graphics.LEFT);									
											}	
											else if(rally.oMove[i]>0)
											{
												dg.drawImage(rally.figures[3],rally.oXY[i][0]-10,rally.oXY[i][1],Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
											}
										}
										else if(rally.oState[i][1]==4)
										{
											g.drawImage(rally.figureBikes[0],rally.oXY[i][0],rally.oXY[i][1],Graphics.TOP|Graphics.LEFT);
											g.setColor(255,0,0);
										}
									}							
								}
								else
								{
									if(rally.oMove[i]==0)
									{
										switch(rally.oState[i][1])
										{
											case 0:
											{
												// During the ramp steps a rider ahead is drawn
												// lifted: row 0 by 10 px at step 0, rows 1 and 2 by
												// 5 px more per step, up to 25 px at step 4 and, for
												// row 2, 35 px at step 5.
												if(rally.roCount==0)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-10,Graphics.TOP|Graphics.LEFT);									
											}
											break;
											case 1:
											{
												if(rally.roCount==0)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-5,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==1)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-10,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==2)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-15,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==3)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-20,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==4)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-25,Graphics.TOP|Graphics.LEFT);
											}
											break;
											case 2:
											{
												if(rally.roCount==0)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-5,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==1)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-10,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==2)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-15,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==3)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-20,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==4)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-25,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==5)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-35,Graphics.TOP|Graphics.LEFT);
											}
											break;
											case 3:
											{
												// A level rider goes over the ramp with the player:
												// upright before step 5, then lifted 15 and 25 px at
												// steps 5 and 6 with a shadow.
												if(rally.roCount<5)
												g.drawImage(rally.figures[1],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);		
												if(rally.roCount==5 )
												{
													g.drawImage(rally.figures[7],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-15,Graphics.TOP|Graphics.LEFT);
													g.drawImage(rally.shadow,rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.HT-rally.shadow.getHeight(),Graphics.TOP|Graphics.LEFT);
												}
												else if(rally.roCount==6)
												{
													g.drawImage(rally.figures[7],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-25,Graphics.TOP|Graphics.LEFT);
													g.drawImage(rally.shadow,rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.HT-rally.shadow.getHeight(),Graphics.TOP|Graphics.LEFT);
												}
											}
											break;
											case 4:
											{
												if(rally.roCount==6)
												{
													g.drawImage(rally.figureBikes[0],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]]-10,Graphics.TOP|Graphics.LEFT);									
												}
												else
												{
													g.drawImage(rally.figureBikes[0],rally.oX[rally.oState[i][0]][rally.oState[i][1]],rally.oY[rally.oState[i][1]],Graphics.TOP|Graphics.LEFT);									
												}
											}
											break;
										}
										if(rally.oState[i][1]>=0 && rally.oState[i][1]<3)
										{
										}
									}
									else // Move !=0
									{
										switch(rally.oState[i][1])
										{
											case 0:
											{
												if(rally.roCount==0)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oXY[i][0],rally.oXY[i][1]-5,Graphics.TOP|Graphics.LEFT);									
											}
											break;
											case 1:
											{
												if(rally.roCount==0)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oXY[i][0],rally.oXY[i][1]-5,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==1)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oXY[i][0],rally.oXY[i][1]-10,Graphics.TOP|Graphics.LEFT);
											}
											break;
											case 2:
											{
												if(rally.roCount==0)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oXY[i][0],rally.oXY[i][1]-5,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==1)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oXY[i][0],rally.oXY[i][1]-10,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==2)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oXY[i][0],rally.oXY[i][1]-15,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==3)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oXY[i][0],rally.oXY[i][1]-20,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==4)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oXY[i][0],rally.oXY[i][1]-25,Graphics.TOP|Graphics.LEFT);
												else if(rally.roCount==5)
												g.drawImage(rally.figureBikes[3-rally.oState[i][1]],rally.oXY[i][0],rally.oXY[i][1]-35,Graphics.TOP|Graphics.LEFT);
											}
											break;
											case 3:
											{
												if(rally.roCount<5)
												g.drawImage(rally.figures[1],rally.oXY[i][0],rally.oXY[i][1],Graphics.TOP|Graphics.LEFT);		
												if(rally.roCount==5 )
												{
													g.drawImage(rally.figures[7],rally.oXY[i][0],rally.oXY[i][1]-15,Graphics.TOP|Graphics.LEFT);
													g.drawImage(rally.shadow,rally.oXY[i][0],rally.HT-rally.shadow.getHeight(),Graphics.TOP|Graphics.LEFT);
												}
												else if(rally.roCount==6)
												{
													g.drawImage(rally.figures[7],rally.oXY[i][0],rally.oXY[i][1]-25,Graphics.TOP|Graphics.LEFT);
													g.drawImage(rally.shadow,rally.oXY[i][0],rally.HT-rally.shadow.getHeight(),Graphics.TOP|Graphics.LEFT);
												}
											}
											break;
											case 4:
											{
												if(rally.roCount==6)
												{
													g.drawImage(rally.figureBikes[0],rally.oXY[i][0],rally.oXY[i][1]-10,Graphics.TOP|Graphics.LEFT);									
												}
												else
												{
													g.drawImage(rally.figureBikes[0],rally.oXY[i][0],rally.oXY[i][1],Graphics.TOP|Graphics.LEFT);									
												}
											}
											break;
										}
									}
								}
							}
						}				
						// A sand patch or tumbleweed at its last step 15 is drawn after the riders
						// so it covers them, unless it is blasting.
						if(rally.saTurn==0 && rally.saCount==15 && rally.saBlast==-1)
						{
							g.drawImage(rally.sandImages[4],rally.saPosx1[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
							g.drawImage(rally.sandImages[4],rally.saPosx2[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
						}
						else if(rally.saTurn==1 && rally.saCount==15 && rally.saBlast==-1)
						{
							g.drawImage(rally.sandImages[4],rally.saPosx3[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
							g.drawImage(rally.sandImages[4],rally.saPosx4[rally.saCount],rally.saPosy[rally.saCount],Graphics.TOP|Graphics.LEFT);
						}
				
						if(rally.gCount==15 && rally.gBlast==-1)
						{
							g.drawImage(rally.tumbleweeds[4],rally.tRightPos[0][rally.gCount]+(23-rally.abs(rally.roadX)),rally.tRightPos[1][rally.gCount],Graphics.TOP|Graphics.LEFT);					
						}
					}				
					
					// HUD shared by both race states: position out of 5, progress bar, speed pips,
					// seconds left, shield letter, messages, shield ring and pause banner.
					g.setColor(0,0,0);
					g.fillRect(0,0,rally.WD,20);
					g.setColor(255,255,255);				
					g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
					g.drawString("Position : "+rally.uPos+"/5",5,5,Graphics.TOP|Graphics.LEFT);
										
					//Progress Bar
					g.setColor(255,255,255);
					// The progress bar runs from y 183 (start) to 30 (finish), 153 px for 3060
					// units at one pixel per 20. The red ticks sit at the check-points; for
					// example uDistance 1530 puts the marker at 183-76=107.
					g.fillRect(5,30,5,153);
					g.setColor(0,0,0);
					g.drawRect(5,30,5,153);
					g.setColor(255,0,0);
					g.drawLine(5,68,10,68);
					g.drawLine(5,107,10,107);
					g.drawLine(5,145,10,145);
					int loc;
					for(int i=0;i<rally.oDistance.length;i++)
					{
						if(rally.oDistance[i]<LEN)
						{
						    loc=183-(rally.oDistance[i])/20;								 
						}
						else 
						{
							// A rider past LEN is pinned at the top of the bar.
							loc=183-153;
						}
						g.setColor(0,0,0);
						g.fillRect(7,loc,3,3);
					}
					g.setColor(255,0,0);
					g.fillRect(7,183-(rally.uDistance)/20,3,3);
					
					g.setColor(255,255,255);
					g.drawString("Speed ",80,5,Graphics.TOP|Graphics.LEFT);
					// Six pips lit red up to userSpeed, so the shield speed of 7 also shows all
					// six.
					for (int i=1;i<7;i++)
					{
						if(i<=rally.userSpeed)
							g.setColor(255,0,0);
						else
							g.setColor(50,50,50);					
						g.fillRect(110+i*6,5,5,5);
					}
					g.setColor(255,0,0);
					g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
					g.drawString(""+rally.raceTime,rally.WD-20,24,Graphics.TOP|Graphics.LEFT);
					
					// nitroState counts up from 0 while a shield is active, and the Z shows on
					// even values. At -1, Java gives -1%2 as -1, so nothing is drawn.
					if(rally.nitroState%2==0)
					{
						g.setColor(255,0,0);
						g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
						g.drawString("Z",160,5,Graphics.TOP|Graphics.LEFT);
					}
					
					if(rally.toCtr%2==0)
					{
						g.setColor(255);
						g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
						g.drawString("Out of Time",rally.WD/2,75,Graphics.HCENTER|Graphics.TOP);	
					}
					
					if(rally.chkMsg%2==0)
					{
						g.setColor(255);
						g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
						g.drawString("Check-point reached.",rally.WD/2,75,Graphics.HCENTER|Graphics.TOP);	
						g.drawString("Bonus time added",rally.WD/2,88,Graphics.HCENTER|Graphics.TOP);
					}
				
					// Taunts show only when no other message is up. uFall counts up from 0, 1000,
					// 2000 or 3000; the thousand band picks the text and its parity makes it
					// blink.
					if(rally.uFall%2==0 && rally.toCtr<0 && rally.chkMsg<0)
					{
						g.setColor(255);
						g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
						if(rally.uFall>=0 && rally.uFall<1000)
							g.drawString("Watch where you ride!",rally.WD/2,75,Graphics.HCENTER|Graphics.TOP);
						else if(rally.uFall>=1000 && rally.uFall<2000)
							g.drawString("Ouch, that must\u2019ve hurt!",rally.WD/2,75,Graphics.HCENTER|Graphics.TOP);
						else if(rally.uFall>=2000 && rally.uFall<3000)
							g.drawString("Don\u2019t mess with the best!",rally.WD/2,75,Graphics.HCENTER|Graphics.TOP);
						else if(rally.uFall>=3000 && rally.uFall<4000)
							g.drawString("Get away from me, Punk!",rally.WD/2,75,Graphics.HCENTER|Graphics.TOP);
					}			
							
					// The shield ring cycles red, orange and yellow with nitroState%3. It follows
					// the bike's lift while the bike is in the air.
					if(rally.nitroState!=-1 && rally.bikeState!=2)
					{
						if(rally.nitroState%3==0)
						{
							g.setColor(0xFF0000);
					    		g.drawArc(rally.bikeX-10,rally.bikeY,60,60,0,360);
						}
						else if(rally.nitroState%3==1)
						{
							g.setColor(0xFF9900);
					    		g.drawArc(rally.bikeX-13,rally.bikeY-3,66,66,0,360);
						}
						else
						{
							g.setColor(0xFFFF00);
					    		g.drawArc(rally.bikeX-15,rally.bikeY-5,70,70,0,360);
						}
					}
					else if(rally.nitroState!=-1 && rally.bikeState==2)
					{
						g.setColor(0xFF0000);
						if(rally.nitroState%3==0)
						{
							g.setColor(0xFF0000);
							if(rally.userSpeed<6)
							{
								if(rally.roCount==5)
									g.drawArc(rally.bikeX-10,rally.bikeY-15,60,60,0,360);
								else if(rally.roCount==6)
									g.drawArc(rally.bikeX-10,rally.bikeY-25,60,60,0,360);				
							}					
							else
							{
								if(rally.roCount==5)
									g.drawArc(rally.bikeX-10,rally.bikeY-15,60,60,0,360);
								else if(rally.roCount==6)
									g.drawArc(rally.bikeX-10,rally.bikeY-25,60,60,0,360);
								else if(rally.roCount==7)
									g.drawArc(rally.bikeX-10,rally.bikeY-25,60,60,0,360);
								else if(rally.roCount==8)
									g.drawArc(rally.bikeX-10,rally.bikeY-15,60,60,0,360);
							}
						}
						else if(rally.nitroState%3==1)
						{
							g.setColor(0xFF9900);
							if(rally.userSpeed<6)
							{
								if(rally.roCount==5)
									g.drawArc(rally.bikeX-13,rally.bikeY-18,66,66,0,360);
								else if(rally.roCount==6)
									g.drawArc(rally.bikeX-13,rally.bikeY-28,66,66,0,360);				
							}					
							else
							{
								if(rally.roCount==5)
									g.drawArc(rally.bikeX-13,rally.bikeY-18,66,66,0,360);
								else if(rally.roCount==6)
									g.drawArc(rally.bikeX-13,rally.bikeY-28,66,66,0,360);
								else if(rally.roCount==7)
									g.drawArc(rally.bikeX-13,rally.bikeY-28,66,66,0,360);
								else if(rally.roCount==8)
									g.drawArc(rally.bikeX-13,rally.bikeY-18,66,66,0,360);
							}
						}
						else
						{
							g.setColor(0xFFFF00);
							if(rally.userSpeed<6)
							{
								if(rally.roCount==5)
									g.drawArc(rally.bikeX-15,rally.bikeY-20,60,60,0,360);
								else if(rally.roCount==6)
									g.drawArc(rally.bikeX-15,rally.bikeY-30,60,60,0,360);				
							}					
							else
							{
								if(rally.roCount==5)
									g.drawArc(rally.bikeX-15,rally.bikeY-20,60,60,0,360);
								else if(rally.roCount==6)
									g.drawArc(rally.bikeX-15,rally.bikeY-30,60,60,0,360);
								else if(rally.roCount==7)
									g.drawArc(rally.bikeX-15,rally.bikeY-30,60,60,0,360);
								else if(rally.roCount==8)
									g.drawArc(rally.bikeX-15,rally.bikeY-20,60,60,0,360);
							}
						}
					}
					
					if (rally.checkPause)
					{
						g.setColor(0,0,0);
						g.fillRect(0,rally.HT/2-10,rally.WD,20);	
						g.setColor(255,255,255);
						g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
						g.drawString("Game Paused",rally.WD/2,rally.HT/2-5,Graphics.HCENTER|Graphics.TOP);
					}
					
					// Stops counting at 5; scroll's auto-pause check waits for this value.
					if (rally.gamePaint<5)
						rally.gamePaint++;
					
					g.setColor(0,0,0);
					g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Draws the green shield strip as nCount/2+1 horizontal lines from y p1 downwards. Each
		 * line runs from the outer edge to the inner edge of the chosen lane, with x = X2 -
		 * (Y2-y)/M. On the left at y 158, dist is 62, p2 = 16-62/-2 = 47 and p3 = 44-62/-3 = 64.
		 */
		public void drawNitro(Graphics g,int p1)
		{
			int p2=0,p3=0;
			g.setColor(0,255,0);
			for(int y=p1;y<p1+rally.nCount/2+1;y++)
			{
				int dist=rally.Y2-y;
				if(rally.nTurn==0)
				{
					p2=rally.leftX2-dist/rally.leftM;			
					p3=rally.lX2-dist/rally.lM;
				}
				else 
				{
					p2=rally.rightX2-dist/rally.rightM;					
					p3=rally.rX2-dist/rally.rM;
				}
				g.drawLine(p2,y,p3,y);
			}
			
			// At strip steps 10..11, a riding bike with no shield picks it up when the strip's
			// last line lies inside the bike's 40-px span, and nitroState 0 starts the shield
			// timer. The right lane test allows 3 px more on the left.
			if((rally.nCount==10|| rally.nCount==11 ) && rally.bikeState==1 && rally.nitroState==-1)
			{
				if(p2>rally.bikeX && p3<rally.bikeX+40 && rally.nTurn==0)
				{
					rally.nitroState=0;
				}
				else if(p2>rally.bikeX-3 && p3<rally.bikeX+40 && rally.nTurn==1)
				{
					rally.nitroState=0;	
				}
			}
		}		
		
		/**
		 * Advances the race by one 50 ms tick unless paused, then repaints. In the countdown it
		 * lowers countDown once per second. While racing it scrolls the scenery at a rate set by
		 * speed, spawns and expires objects, runs the crash, shield, message and health timers,
		 * and moves riders and bike. Every five ticks it also moves distances, ranks the riders
		 * and checks the finish and the clock. After End() it returns at once.
		 */
		public void scroll()
		{	
			if(!rally.checkPause)
			{
				if(rally.gameState==1 && rally.count%20==0)
				{
					// With countDown 3 the digits 3, 2, 1 and 0 each stay about a second before
					// gameState becomes 2.
					if(rally.countDown==0)
					{
						rally.gameState=2;
						rally.count=1;
					}			
					else
						rally.countDown--;
				}
				
				if(rally.gameState==2)
				{			
					if(rally.userSpeed>0)
					{
						if(rally.count % (8-rally.userSpeed)==0)	//advance the scenery, faster at higher speed
						{
							// One scenery step every 8-userSpeed ticks: speed 1 steps every 7
							// ticks, speed 6 every 2, and the shield speed 7 every tick.
							rally.roadState++;
							if(rally.roadState>2)
								rally.roadState=0;
							
							rally.bgState++;
							if (rally.bgState>3)
									rally.bgState=0;
								
							// An object moves one table step per scenery step. From step 2 on, at
							// speed 5 or more it moves two steps, so it passes faster. Waiting
							// negative values count up the same way; a tumbleweed at -20 appears
							// after 20 steps.
							if(rally.cCount!=-1)
							{
								if(rally.cCount<2)
									rally.cCount++;
								else if(rally.userSpeed<5)
									rally.cCount++;
								else
									rally.cCount+=2;
					
								if(rally.cCount>=16)
									rally.cCount=-1;
							}
							
							if(rally.gCount!=-50)
							{
								if(rally.gCount<2)
									rally.gCount++;
								else if(rally.userSpeed<5)
									rally.gCount++;
								else
									rally.gCount+=2;
					
								// gCount and saCount only count while not -50, so -50 is idle.
								// They return to it past the table's 16 entries.
								if(rally.gCount>=16)
									rally.gCount=-50;
							}
							
							if(rally.saCount!=-50)
							{
								if(rally.saCount<2)
									rally.saCount++;
								else if(rally.userSpeed<5)
									rally.saCount++;
								else
									rally.saCount+=2;
					
								if(rally.saCount>=16)
									rally.saCount=-50;
							}	
							
							if(rally.nCount>-10)
							{
								if(rally.nCount<2)
									rally.nCount++;
								else if(rally.userSpeed<5)
									rally.nCount++;
								else
									rally.nCount+=2;
					
								// fPosY has 13 entries, and reaching 13 or more sends the strip
								// back to idle -10, so drawNitro never indexes past 12.
								if(rally.nCount>=13)
									rally.nCount=-10;
							}
							
							// The finish strip counts from 0 and stops at 13 or 14 rather than
							// resetting. Once it passes 5, speed drains and End follows.
							if(rally.fCount>=0 && rally.fCount<=12)
							{
								if(rally.fCount<2)
									rally.fCount++;
								else if(rally.userSpeed<5)
									rally.fCount++;
								else
									rally.fCount+=2;
							}
							
							if(rally.chkCount>=0)
							{
								if(rally.chkCount<2)
									rally.chkCount++;
								else if(rally.userSpeed<5)
									rally.chkCount++;
								else
									rally.chkCount+=2;
					
								// The clock gets 35 s when the strip is at step 10 or 11. At low
								// speed a strip visits both steps; chkMsg leaving -1 both shows
								// the message and limits the award to one.
								if(rally.chkCount==10 || rally.chkCount==11)
								{
									if(rally.chkMsg==-1)
									{
										rally.raceTime+=35;
										rally.chkMsg=0;
									}
								}
								
								if(rally.chkCount>=13)
									rally.chkCount=-1;
							}
							
							// roCount drives the ramp cycle and wraps to 0 after ROMAX. The ramp
							// is on screen for steps 0 to 6. The bike is airborne at 5-6, or at
							// 5-8 at top speed, and lands one step later.
							rally.roCount++;
							
							if (rally.bikeState!=4)
							{
								// Below speed 6, steps 5..6 are in the air, 7 is landing and 8..10
								// riding. At speed 6 or 7, steps 5..8 are in the air, and 9 and 10
								// only move an airborne bike to landing and a landing bike to
								// riding. A crashed bike is never changed here.
								if(rally.userSpeed<6)
								{
								if(rally.roCount==5 || rally.roCount==6)
									rally.bikeState=2;
								else if(rally.roCount==7)
									rally.bikeState=3;
								else if(rally.roCount>=8 && rally.roCount<=10)
									rally.bikeState=1;
								}
								else
								{
									if(rally.roCount>=5 && rally.roCount<=8)
										rally.bikeState=2;
									else if(rally.roCount==9 && rally.bikeState==2)
										rally.bikeState=3;
									else if(rally.roCount==10 && rally.bikeState==3)
										rally.bikeState=1;
								}
							}
							
							// The spawn checks run as else-if, so a step that is a multiple of 300
							// never also starts a tumbleweed or sand patch. Nothing spawns at step
							// 0 or from 470 on, which keeps spawns clear of the wrap at ROMAX.
							if(rally.roCount % 300 ==0)
							{
								// No nitro within 200 units of the finish or while a shield is
								// active.
								if(rally.nCount==-10 && rally.roCount>0 && rally.roCount<470 && LEN-rally.uDistance>200 && rally.nitroState==-1)
								{
									// -9 starts the warning triangle, and nTurn picks a lane at
									// random, 0 or 1. A tumbleweed or sand patch due within 5..10
									// steps is pushed back to -15 so it does not arrive with the
									// strip.
									rally.nCount=-9;
									rally.nTurn=Math.abs(rally.random.nextInt()%2);		
									if(rally.gCount>=-10 && rally.gCount<=-5)
									{
										rally.gCount=-15;
									}
									if(rally.saCount>=-10 && rally.saCount<=-5)
									{
										rally.saCount=-15;
									}
								}
							}
							else if(rally.roCount % 115 ==0 )
							{
								// A tumbleweed spawns at steps 115, 230, 345 and 460 when none is
								// active. A sand patch waiting at -20..-15 is moved to -14 so the
								// two do not start together.
								if(rally.gCount==-50 && rally.roCount>0 && rally.roCount<470)
								{
									rally.gCount=-20;					
									if(rally.saCount>=-20 && rally.saCount<=-15)
									{
										rally.saCount=-14;
									}					
								}
							}
							else if(rally.roCount % rally.saFreq==0 )
							{
								// A sand patch spawns when roCount is a multiple of saFreq. Each
								// spawn picks a side and a new period: |nextInt()%20| is 0..19,
								// plus 20 gives 20..39.
								if(rally.saCount==-50 && rally.roCount>0 && rally.roCount<470)
								{
									rally.saCount=-20;
									rally.saTurn=rally.abs(rally.random.nextInt()%2); 
									rally.saFreq=Math.abs((rally.random.nextInt()%20)); 
									rally.saFreq+=20;					
									if(rally.gCount>=-20 && rally.gCount<=-15)
									{
										rally.gCount=-14;
									}	
								}	
							}
							
							// Wrapping here makes the ramp steps 0..6 come round once per cycle.
							if(rally.roCount>ROMAX)
								rally.roCount=0;		
								
							// Obstacle collisions are tested only while the bike is not crashing.
							if (rally.bikeDash==-1)
								checkCollision();
						}
						
						if(rally.count%2==0 && rally.bikeDash>=0) //dashing back
						{
							// bikeDash advances every other tick. At 6 steering and key flags are
							// cleared. From 8 on each step lowers speed by one and flips the dust.
							// At speed 0 it jumps to 20, which starts the recovery wait below.
							rally.bikeDash++;
							
							if(rally.bikeDash==6)
							{
								rally.bikeTurn=3;
								rally.right=0;
								rally.left=0;
								rally.down=0;
								rally.up=0;
							}
							else if(rally.bikeDash>=8)
							{
								if(rally.userSpeed>0)
									rally.userSpeed--;
								if(rally.userSpeed==0)
									rally.bikeDash=20;
									
									rally.dState=rally.dState==0?1:0;
							}
						}
					}
							
						
					// Once the crash has stopped the bike, the block above no longer runs because
					// it needs userSpeed above 0. This repeat keeps the scenery and the crash
					// animation moving every 5 ticks until bikeDash reaches 20. It spawns nothing
					// and tests no collisions.
					if(rally.userSpeed<=0 && rally.bikeDash>=0 && rally.bikeDash<20) // userSpeed==0
					{
					 	 if(rally.count%5==0) //dashing back
						 {
									rally.roadState++;
									if(rally.roadState>2)
										rally.roadState=0;
									
									rally.bgState++;
									if (rally.bgState>3)
											rally.bgState=0;
									
									if(rally.cCount!=-1)
									{
										if(rally.cCount<2)
											rally.cCount++;
										else if(rally.userSpeed<5)
											rally.cCount++;
										else
											rally.cCount+=2;
							
										if(rally.cCount>=16)
											rally.cCount=-1;
									}
								
									if(rally.gCount!=-50)
									{
										if(rally.gCount<2)
											rally.gCount++;
										else if(rally.userSpeed<5)
											rally.gCount++;
										else
											rally.gCount+=2;
			
										if(rally.gCount>=16)
											rally.gCount=-50;
									}
									
									if(rally.saCount!=-50)
									{
										if(rally.saCount<2)
											rally.saCount++;
										else if(rally.userSpeed<5)
											rally.saCount++;
										else
											rally.saCount+=2;
					
										if(rally.saCount>=16)
											rally.saCount=-50;
									}	
									
									if(rally.nCount>-10)
									{
										if(rally.nCount<2)
											rally.nCount++;
										else if(rally.userSpeed<5)
											rally.nCount++;
										else
											rally.nCount+=2;
									
										if(rally.nCount>=13)
											rally.nCount=-10;
									}
									
									rally.roCount++;
									
									if(rally.roCount>ROMAX)
										rally.roCount=0;			
										            
									 if(rally.fCount>=0 && rally.fCount<=12)
									{
										if(rally.fCount<2)
											rally.fCount++;
										else if(rally.userSpeed<5)
											rally.fCount++;
										else
											rally.fCount+=2;
									}
									
									if(rally.chkCount>=0)
									{
										if(rally.chkCount<2)
											rally.chkCount++;
										else if(rally.userSpeed<5)
											rally.chkCount++;
										else
											rally.chkCount+=2;
									
										if(rally.chkCount==10 || rally.chkCount==11)
										{
											if(rally.chkMsg==-1)
											{
												rally.raceTime+=35;
												rally.chkMsg=0;
											}
										}
						
										if(rally.chkCount>=13)
											rally.chkCount=-1;
									}
				           	
				           	if(rally.bikeDash>=0)
				           	{
				           	   rally.bikeDash++;
				           	   
				           	   if(rally.bikeDash==6)
		           		   		{
		           		   			rally.bikeTurn=3;
									rally.right=0;
		           		   		 	rally.left=0;
		           		   		 	rally.down=0;
		           		   		 	rally.up=0;
		           		   		}
		           		   		else if(rally.bikeDash>=8)	
		           		   		{
		           		   			if(rally.userSpeed>0)
	           		   					rally.userSpeed--;
		           		   			if(rally.userSpeed==0)
		           		   				rally.bikeDash=20;                       		
		           		   			
		           		   			rally.dState=rally.dState==0?1:0;
		           		   		}
				           	}
						}
					}
					
					// bikeDash counts from 20 past 50, about 31 ticks of lying still. Then the
					// bike respawns standing with full health and starts blinking.
					if(rally.userSpeed<=0 && rally.bikeDash>=20)
					{
						rally.bikeDash++;					
						if(rally.bikeDash>50) //restore the bike after the crash, blinking
						{	
							rally.blinkState=1;
							rally.bikeState=0;
							rally.bikeDash=-1;
							rally.uFall=-1;
							rally.uHealth=4;
							rally.uHtCtr=0;
						}
					}
					
					// blinkState runs 1..40, two seconds of flicker and immunity, then returns to
					// 0.
					if (rally.blinkState!=0)
					{
						rally.blinkState++;
						if (rally.blinkState>40) 
							rally.blinkState=0;
					}
					
					// A shield lasts 101 ticks, about five seconds. When it ends, speed 7, which
					// only the shield allows, drops back to 6.
					if(rally.nitroState>=0)
					{
						rally.nitroState++;
						if(rally.nitroState>100)
						{
							rally.nitroState=-1;
							if(rally.userSpeed==7)
								rally.userSpeed=6;
						}
					}
					
					// Every other tick: message timers, blast frames, steering and health
					// regeneration.
					if(rally.count%2==0)
					{		
						if(rally.chkMsg>=0) //check point msg control
						{
							rally.chkMsg++;						
							if(rally.chkMsg>30) 
							{	
								rally.chkMsg=-1;
							}
						}
						
						// toCtr stops at 20, the value the out-of-time check below waits for
						// before ending the race.
						if(rally.toCtr>=0 && rally.toCtr<20)
						{
							rally.toCtr++;
						}
						
						if(rally.uFall>=0)	
						{
							rally.uFall++;
						}
						
						// A blast shows frames 0..3 and then removes its object by setting the
						// counter to -50.
						if(rally.saBlast>=0)
						{
							rally.saBlast++;
							if(rally.saBlast>3)
							{
								rally.saBlast=-1;
								rally.saCount=-50;
							}
						}
						
						if(rally.gBlast>=0)
						{
							rally.gBlast++;
							if(rally.gBlast>3)
							{
								rally.gBlast=-1;
								rally.gCount=-50;
							}
						}
						
						// Holding LEFT lowers bikeTurn to 1, one step per two ticks. While it
						// stays at 1, bikeMove grows, so the slide below of 4*bikeMove px keeps
						// speeding up; after three steps it is 12 px per tick. Releasing the key
						// steps bikeTurn back toward 3 and zeroes bikeMove.
						if (rally.left==1 && rally.bikeState==1)
						{		
							if (rally.bikeTurn>1)
							{
								rally.bikeTurn--;
							}
							
							if (rally.bikeTurn==1)
								rally.bikeMove++;
						}
						else if(rally.left==0 && rally.bikeState==1 && rally.bikeTurn<3)
						{
							rally.bikeTurn++;
							rally.bikeMove=0;
						}
						
						if (rally.right==1 && rally.bikeState==1)
						{
							if (rally.bikeTurn<5)
							{
								rally.bikeTurn++;
							}
							
							if(rally.bikeTurn==5)
								rally.bikeMove++;
						}
						else if(rally.right==0 && rally.bikeState==1 && rally.bikeTurn>3)
						{
							rally.bikeTurn--;
							rally.bikeMove=0;
						}
						
						// A standing bike is kept straight and at zero speed.
						if(rally.bikeState==0)
						{
							rally.bikeTurn=3;
							rally.userSpeed=0;
							rally.bikeMove=0;
						}
						
						// Regeneration: uHtCtr rises every other tick, and past 10, about one
						// second, health gains one. It restarts from 1 while health is below 4;
						// for example 2 becomes 3 and then 4 and stops.
						if (rally.uHtCtr>=1)
						{
							rally.uHtCtr++;
							if (rally.uHtCtr>10)
							{
								rally.uHealth++;
								if (rally.uHealth<4)
									rally.uHtCtr=1;
								else
									rally.uHtCtr=0;
							}
						}
						
						// The same regeneration for riders, up to 3 health.
						for(int i=0;i<rally.oHealth.length;i++)
						{
							if (rally.oHtCtr[i]>=1)
							{
								rally.oHtCtr[i]++;
								if (rally.oHtCtr[i]>10)
								{
									rally.oHealth[i]++;
									if (rally.oHealth[i]<3)
										rally.oHtCtr[i]=1;
									else
										rally.oHtCtr[i]=0;
								}
							}
						}
					}
									
					// Opponent Movement
					moveOpponent();
					
					//sideways movement of the bike
					if (rally.bikeTurn==1)
					{
						// bikeTurn 1 and 5 slide 4*bikeMove px per tick and 2 and 4 slide 4 px. x
						// is clamped to 10 on the left and to WD minus the sprite width on the
						// right.
						if (rally.bikeX>10)
						{
							rally.bikeX-=4*rally.bikeMove;
							if(rally.bikeX<10)
							{
								rally.bikeX=10;
							}
						}
					}
					else if(rally.bikeTurn==2)
					{
						if (rally.bikeX>10)
						{
							rally.bikeX-=4;
							if(rally.bikeX<10)
							{
								rally.bikeX=10;
							}
						}
					}
					else if(rally.bikeTurn==4) 
					{
						if ((rally.bikeX+rally.bikeParts[1].getWidth()) < rally.WD)
						{
							rally.bikeX+=4;
							if ((rally.bikeX+rally.bikeParts[1].getWidth()) > rally.WD)
							{
								rally.bikeX=rally.WD-rally.bikeParts[1].getWidth();
							}
						}
					}
					else if(rally.bikeTurn==5)
					{
						if ((rally.bikeX+rally.bikeParts[1].getWidth()) < rally.WD)
						{
							rally.bikeX+=4*rally.bikeMove;
							if ((rally.bikeX+rally.bikeParts[1].getWidth()) > rally.WD)
							{
								rally.bikeX=rally.WD-rally.bikeParts[1].getWidth();
							}
						}
					}
									
					//Opponent Jump
					try{
					for(int i=0;i<rally.oJump.length;i++)
					{
						if(rally.oJump[i]<0)
						{
						}
						// oJump is a per-rider animation counter. 1 and 6 start swings that reach
						// 5 or 10 and become -4, a cooldown counting up to 0. 20 starts a
						// knock-down: the rider slows by one per tick and, past 70, returns with
						// full health in the next lane column.
						if(rally.oJump[i]!=0)
						{	
							rally.oJump[i]++;
							if(rally.oJump[i]==5 || rally.oJump[i]==10)
							{												
								rally.oJump[i]=-4;
							}
							
							if(rally.oJump[i]>20 && rally.oSpeed[i]>0)
							{	
								rally.oSpeed[i]--;
							}
							
							if (rally.oJump[i]>70)
							{
								rally.oJump[i]=0;
								rally.oHealth[i]=3;
								rally.oHtCtr[i]=0;
								
								if (rally.oState[i][0]<3)
									rally.oState[i][0]++;
								else
									rally.oState[i][0]--;
							}
						}			
					}
					}
					catch(Exception e)
					{
						System.out.println("Line 1214 err"+e);
						e.printStackTrace();
					}
							
					//Attack animation
					if(rally.attackState>0)				
					{
						// Counts up every tick: 1..4 for the punch, 6..9 for the kick, and
						// reaching 5 or 10 ends the attack.
						rally.attackState++;
						if(rally.attackState==5 || rally.attackState==10)
						{
							rally.attackState=0;
						}
					}
					
					if(rally.count%5==0) // increase the forward direction of the bike
					{		
						// DOWN lowers speed by one every five ticks. Reaching 0 while riding
						// leaves the bike standing.
						if(rally.down==1)
						{
							if(rally.userSpeed>0)
							rally.userSpeed--;
							
							if(rally.userSpeed==0 && rally.bikeState==1)
								rally.bikeState=0; //fall
						}
						
						//User movement
						rally.uDistance+=rally.userSpeed;
						
						if(rally.uDistance<LEN)
							rally.uTime++;
							
						// The finish strip starts when fewer than 10 units remain.
						if(LEN-rally.uDistance<10 && rally.fCount==-1)			
						{	
							rally.fCount=0;
						}
						
						// The check-point strip starts when within 10 units before a multiple of
						// 765, for example at uDistance 757, since 765-757=8. The
						// LEN-uDistance>765 test skips the one that would fall at the finish.
						if(((CHKPT-(rally.uDistance%CHKPT))<10)  && rally.chkCount==-1 && (LEN-rally.uDistance>CHKPT))
						{
							rally.chkCount=0;
						}
						
						// After the finish strip passes step 5, or after the clock reaches 0,
						// speed drains by one per step.
						if(rally.fCount>5 && rally.userSpeed>0)
						{
							rally.userSpeed--;
						}
						
						if(rally.raceTime==0 && rally.userSpeed>0)
						{
							rally.userSpeed--;
						}
						
						if(rally.fCount>5 && rally.userSpeed==0)
						{
							// return skips the rest of the tick after the screen switch.
							rally.End();
							return;
						}
						
						if(rally.raceTime==0 && rally.userSpeed==0)
						{
							if(rally.toCtr==-1)
							{
								rally.toCtr=0;						
								rally.bikeState=0;
							}
							else if(rally.toCtr==20)
							{
								rally.End();
								return;
							}
						}
						
						try{
							// The position is rebuilt as 1 plus the number of riders ahead, and
							// only while the player is short of LEN, so it freezes at the finish.
							if(rally.uDistance < LEN )	
								rally.uPos=1;
								
							
							// min tracks the horizontal gap to the nearest level rider for
							// choosing lastTurn.
							int min=rally.WD;
	
							for (int i=0;i<rally.oSpeed.length;i++)
							{
								// A rider that is not knocked down accelerates by one up to its
								// top speed. It then loses one if it leads the player by more than
								// oDiff and gains one if it trails by more. For example, rider 1
								// (top 4, oDiff 80) 100 units behind moves at 5.
								if(rally.oJump[i]<20)
								{
									if(rally.oSpeed[i]<rally.oMaxSpeed[i])
										rally.oSpeed[i]++;
									else
										rally.oSpeed[i]=rally.oMaxSpeed[i];
		
									if(rally.oDistance[i]-rally.uDistance>rally.oDiff[i]) // oDiff different so the bike does not minimise at the same point.
										rally.oSpeed[i]--;
		
									if(rally.uDistance-rally.oDistance[i]>rally.oDiff[i]) // oDiff different so the bike does not minimise at the same point.
										rally.oSpeed[i]++;							
								}
								
								// Riders stop advancing 20 units past LEN.
								if(rally.oDistance[i]<LEN+20)
								{
									// While the player is stopped, a level rider is placed 3 units
									// ahead of the player and the others move at double speed.
									if(rally.userSpeed==0)
									{	//player has been stopped.
										if(rally.oState[i][1]==3) //right next to player incase player has stopped
											rally.oDistance[i]+=(rally.uDistance-rally.oDistance[i])+3;
										else
											rally.oDistance[i]+=rally.oSpeed[i]*2;
									}
									else
									{	
										rally.oDistance[i]+=rally.oSpeed[i];
									}
								}						
								
								if(rally.oDistance[i]> rally.uDistance)
								{
									if(rally.uDistance < LEN )	
										rally.uPos++;
								}
									
								if(rally.oDistance[i] < LEN )	
									rally.oTime[i]++;
								
								// tp keeps the row from before this update, so a row change during
								// a lane slide can reset oXY's y below.
								int tp=rally.oState[i][1];	
								
								// Rows by gap. Player ahead by 0..10 gives row 3, 11..20 row 4,
								// more row 5. Rider ahead by 1..10 gives row 2, 11..19 row 1,
								// 20..30 row 0, more -1; a rider 15 units ahead is row 1. Moving
								// off screen completes a pending lane change at once.
								if(rally.uDistance>=rally.oDistance[i])
								{
									if(rally.uDistance-rally.oDistance[i]<=10)
									{			
										// Among level riders the nearest by x sets lastTurn: 1
										// when the rider is left of the bike, 0 when it is right.
										if(rally.oX[rally.oState[i][0]][rally.oState[i][1]]<rally.bikeX && (rally.bikeX-rally.oX[rally.oState[i][0]][rally.oState[i][1]])<min)
										{
											rally.lastTurn=1;
											min=rally.bikeX-rally.oX[rally.oState[i][0]][rally.oState[i][1]];
										}
										else if(rally.oX[rally.oState[i][0]][rally.oState[i][1]]>rally.bikeX && (rally.oX[rally.oState[i][0]][rally.oState[i][1]]-rally.bikeX)<min)
										{
											rally.lastTurn=0;
											min=rally.oX[rally.oState[i][0]][rally.oState[i][1]]-rally.bikeX;
										}
										
										rally.oState[i][1]=3;
									}
									else if(rally.uDistance-rally.oDistance[i]<=20) 
									{
										rally.oState[i][1]=4;
									}
									else //if difference between uDistance and oDistance >20
									{//reset
										rally.oState[i][1]=5;
										
										if(rally.oMove[i]!=0)
										{
											rally.oState[i][0]=rally.oState[i][0]+rally.oMove[i];
											rally.oMove[i]=0;
										}	
									}
								}
								else if (rally.uDistance<rally.oDistance[i])
								{
									if (rally.oDistance[i]-rally.uDistance<=10) //opponent just ahead of the player
									{
										rally.oState[i][1]=2;
									}
									else if (rally.oDistance[i]-rally.uDistance<20)
									{	 
										rally.oState[i][1]=1;
									}
									else if (rally.oDistance[i]-rally.uDistance<=30)
									{
										rally.oState[i][1]=0;
									}
									else //if difference between oDistance and uDistance >30
									{//reset
										rally.oState[i][1]=-1;
										
										if(rally.oMove[i]!=0)
										{
											rally.oState[i][0]=rally.oState[i][0]+rally.oMove[i];
											rally.oMove[i]=0;
										}	
									}
								}
								
								if(rally.oMove[i]!=0 && tp!=rally.oState[i][1] && rally.oState[i][1]>=0 && rally.oState[i][1]<=4)
								{
									//same position up or down...reset the position...
									rally.oXY[i][1]=rally.oY[rally.oState[i][1]];
								}
								// Lane-change decisions are made only for visible riders that are
								// not already sliding.
								if(rally.oState[i][1]>=0 && rally.oState[i][1]<5 && rally.oMove[i]==0)
								{
									checkOpponentCollision(i);
								}												            
							}
						}
						catch(Exception e)
						{
							System.out.println("Line 1306 err"+e);
							e.printStackTrace();
						}			
					}
					
					if(rally.count%10==0) //increase the speed after that time
					{
						// Every half second with no steering or brake key held, the bike starts
						// riding and gains one speed, up to 6 or up to 7 with a shield. There is
						// no gain while crashed, once the finish strip has started, or with the
						// clock at 0.
						if (rally.down==0 && rally.left==0 && rally.right==0 && rally.bikeState!=4 && rally.fCount<0 && rally.raceTime>0)
						{
							if(rally.bikeState==0)
								rally.bikeState=1;
							
							if(rally.nitroState==-1)
							{
								if(rally.userSpeed<6)
									rally.userSpeed++;
							}
							else
							{
								if(rally.userSpeed<7)
									rally.userSpeed++;
							}
						}
					}
					
					if(rally.count%20==0) // cactus side and race timer
					{
						// Each new cactus alternates sides.
						if(rally.cCount==-1) //cactus uDistance check
						{
							rally.cTurn=rally.cTurn==0?1:0;
							rally.cCount=0;
						}
		
							// The race clock loses one second per 20 ticks and stops at 0.
							if(rally.raceTime>0)
							 rally.raceTime--;
					}
				}
			}
			// Repaints even while paused so the pause banner stays on screen.
			repaint();
			
			// If another screen covers the canvas after it has painted at least five times, the
			// game pauses itself.
			if (!rally.gameCanvas.isShown() && rally.gamePaint==5)
				rally.checkPause=true;
		}
	
		/**
		 * Key codes that are negative, other than -6 and -7, are turned into game actions. -6
		 * opens the in-race submenu and -7 pauses. UP and FIRE start a punch or kick only while
		 * riding with no attack running. While paused only -7, which unpauses, is handled.
		 */
		public void keyPressed(int keyCode)
		{
			if(!rally.checkPause)
			{
				if(keyCode<0 && keyCode!=-6 && keyCode!=-7)
					keyCode=getGameAction(keyCode);
				
				switch(keyCode)
				{
					case Canvas.KEY_NUM4:
					case Canvas.LEFT:
						rally.left=1;			
						break;
		
					case Canvas.KEY_NUM6:
					case Canvas.RIGHT:
						rally.right=1;
						break;
		
					case Canvas.KEY_NUM2:
					case Canvas.UP:
						rally.up=1;
						if(rally.attackState==0 && rally.bikeState==1)
							rally.attackState=1;
						
						break;
		
					case Canvas.KEY_NUM8:
					case Canvas.DOWN:
						rally.down=1;
						break;
						
					case Canvas.KEY_NUM5:
					case Canvas.FIRE:
						if(rally.attackState==0 && rally.bikeState==1)
							rally.attackState=6;
						break;
						
					default: 
					    if (keyCode==-6)
					    {
		                	// Leaves the race for the submenu with Continue2play as the first
		                	// main-menu entry. midletState 1 hands the ticks to the Intro, and the
		                	// race state stays as it is, so continuing resumes it.
		                	rally.introState=5;    	
							rally.subOption=0;
							rally.midletState=1;
							rally.intro.setContinue2play();
							rally.display.setCurrent(rally.intro);
		                }			
						if (keyCode==-7)
						{
							rally.checkPause=true;
						}		
				}
			}
			else
			{
				if (keyCode==-7)
				{
					rally.checkPause=false;
				}
			}
		}
	
		/**
		 * Clears the held-key flags. Releases are ignored while paused.
		 */
		public void keyReleased(int keyCode)
		{
			if(!rally.checkPause)
			{
				if(keyCode<0 && keyCode!=-6 && keyCode!=-7)
					keyCode=getGameAction(keyCode);
				
				switch(keyCode)
				{
					case Canvas.KEY_NUM4:
					case Canvas.LEFT:
						rally.left=0;
						break;
		
					case Canvas.KEY_NUM6:
					case Canvas.RIGHT:
						rally.right=0;
						break;
		
					case Canvas.KEY_NUM2:
					case Canvas.UP:
						rally.up=0;
						break;
		
					case Canvas.KEY_NUM8:
					case Canvas.DOWN:
						rally.down=0;
						break;
				}
			}
		}
	
		/**
		 * Picks a lane change for rider i. A rider ahead (rows 0..2) swerves two columns away from
		 * a sand patch or tumbleweed within five steps of appearing: left-side sand moves columns
		 * 0..1 right, and right-side sand or the tumbleweed moves columns 2..3 left. Level and
		 * trailing riders do the same once the object is on screen. Then a rider sharing its
		 * column with another within one row moves one column aside, right unless it is in column
		 * 3. oXY is seeded from the lane position before each slide.
		 */
		public void checkOpponentCollision(int i)
		{
			if(rally.oState[i][1]>=0 && rally.oState[i][1]<3)
			{
				if(rally.saCount>-5 && rally.saTurn==0 && rally.oMove[i]==0)
				{
					if(rally.oState[i][0]==0 || rally.oState[i][0]==1)
					{
						rally.oMove[i]=2;
						rally.oXY[i][0]=rally.oX[rally.oState[i][0]][rally.oState[i][1]];
						rally.oXY[i][1]=rally.oY[rally.oState[i][1]];
						return;
					}
				}
				else if(rally.saCount>-5 && rally.saTurn==1 && rally.oMove[i]==0)			
				{
					if(rally.oState[i][0]==2 || rally.oState[i][0]==3)
					{
						rally.oMove[i]=-2;
						rally.oXY[i][0]=rally.oX[rally.oState[i][0]][rally.oState[i][1]];
						rally.oXY[i][1]=rally.oY[rally.oState[i][1]];
						return;
					}
				}
									
				if(rally.gCount>-5 && rally.oMove[i]==0)
				{ 
					if(rally.oState[i][0]==2 || rally.oState[i][0]==3)
					{
						rally.oMove[i]=-2;
						rally.oXY[i][0]=rally.oX[rally.oState[i][0]][rally.oState[i][1]];
						rally.oXY[i][1]=rally.oY[rally.oState[i][1]];
						return;
					}
				}
			}
			else if (rally.oState[i][1]==3 || rally.oState[i][1]==4)//opponent level with or just behind the player
			{
				if(rally.saCount>0 && rally.saTurn==0)
				{
					if(rally.oState[i][0]==0 || rally.oState[i][0]==1)
					{
						rally.oMove[i]=2;
						rally.oXY[i][0]=rally.oX[rally.oState[i][0]][rally.oState[i][1]];
						rally.oXY[i][1]=rally.oY[rally.oState[i][1]];
					}
				}
				else if(rally.saCount>0 && rally.saTurn==1)			
				{
					if(rally.oState[i][0]==2 || rally.oState[i][0]==3)
					{
						rally.oMove[i]=-2;
						rally.oXY[i][0]=rally.oX[rally.oState[i][0]][rally.oState[i][1]];
						rally.oXY[i][1]=rally.oY[rally.oState[i][1]];
					}
				}
									
				if(rally.gCount>0)
				{ 
					if(rally.oState[i][0]==2 || rally.oState[i][0]==3)
					{
						rally.oMove[i]=-2;
						rally.oXY[i][0]=rally.oX[rally.oState[i][0]][rally.oState[i][1]];
						rally.oXY[i][1]=rally.oY[rally.oState[i][1]];
					}
				}
			}
								
			//To Move Left or Right
			if(rally.oState[i][1]>=1 || rally.oState[i][1]<=4)
			{
				for (int j=0;j<rally.oJump.length;j++)
				{
					if(i!=j)
					{
						if(Math.abs(rally.oState[i][1]-rally.oState[j][1])<=1 && rally.oMove[j]==0 && rally.oMove[i]==0 && rally.oState[i][0]==rally.oState[j][0] && rally.oState[j][1]!=-1)
						{
							if(rally.oState[i][0]<3)
							{
								rally.oMove[i]=1;
							}
							else
							{
								rally.oMove[i]=-1;							
							}
							rally.oXY[i][0]=rally.oX[rally.oState[i][0]][rally.oState[i][1]];
							rally.oXY[i][1]=rally.oY[rally.oState[i][1]];
						}
					}
				}
			}
		}
	
		/**
		 * On every tick, slides lane-changing riders 10 px toward their target column and commits
		 * the move on arrival. A sliding level rider that runs into the bike is pushed back 20 px
		 * and costs the player one health. For a still level rider it applies the player's hits (a
		 * shield knocks the rider down at once), starts the rider's own swing and lands its
		 * damage. Sand, tumbleweeds and head-on contact knock riders down, and contact crashes the
		 * player unless shielded. An exception is printed and ends the loop for that tick.
		 */
		public void moveOpponent()
		{
			try{
			for(int i=0;i<rally.oMove.length;i++)
			{
				if(rally.oMove[i]>0) //towards right
				{
					if ( (rally.oXY[i][0]<rally.bikeX) && (rally.bikeState==1) && rally.oJump[i]==0)
					{
						rally.oJump[i]=1;
					}
					
					// A rider sliding right hits the bike when its right edge less 10 px passes
					// bikeX while its x is still at or left of bikeX.
					if (((rally.oXY[i][0]+rally.figures[1].getWidth()-10)>rally.bikeX) && (rally.oXY[i][0]<=rally.bikeX) && (rally.oState[i][1]==3) && (rally.bikeState==1) && (rally.blinkState==0))
					{
						rally.oXY[i][0]-=20;
						if (rally.blinkState==0)
						{
							rally.uHealth--;
							rally.uHtCtr=1;
						}	
						
						try{
						if(rally.sound==0 && rally.kickSound.getState()==Sound.SOUND_STOPPED)
							rally.kickSound.play(1);
						}catch(Exception e){}
						
						// At 0 health the bike crashes. uFall 2000 or 3000 picks a taunt unless
						// another message is up. A sand patch past step 7 or a tumbleweed past
						// step 6 is removed.
						if(rally.uHealth<=0)
						{	
							rally.bikeState=4;
							rally.bikeDash=0;
							
							if(rally.toCtr<0 && rally.chkMsg<0)
							{
								if (Math.abs(rally.random.nextInt())%2==0)
									rally.uFall=2000;
								else
									rally.uFall=3000;
							}
							
							if(rally.saCount>7)
								rally.saCount=-50;
							if(rally.gCount>6)
								rally.gCount=-50;
						}
					}
					else
					{
						rally.oXY[i][0]+=10;
					}
					
					// Arrival test against the target column's x at the rider's row. The index
					// stays within 0..3 because checkOpponentCollision only picks moves that land
					// there.
					if(rally.oXY[i][0]>=rally.oX[rally.oState[i][0]+rally.oMove[i]][rally.oState[i][1]])			
					{
						rally.oState[i][0]=rally.oState[i][0]+rally.oMove[i];
						rally.oMove[i]=0;
					}						
				}
				else if (rally.oMove[i]<0)  //towards left
				{	
					if ((rally.oXY[i][0]>rally.bikeX) && (rally.oXY[i][0]-rally.bikeX)<rally.bikeParts[2].getWidth() && (rally.bikeState==1) && rally.oJump[i]==0)
					{
						rally.oJump[i]=6;
					}
						
					if ((rally.oXY[i][0]-(rally.bikeX+20)<3) && ((rally.oXY[i][0]+rally.figures[1].getWidth())>rally.bikeX) && (rally.oState[i][1]==3) && (rally.bikeState==1) && (rally.blinkState==0))
					{
						rally.oXY[i][0]+=20;
						if (rally.blinkState==0)
						{
							rally.uHealth--;
							rally.uHtCtr=1;
						}
										
						try
						{
							if(rally.sound==0 && rally.kickSound.getState()==Sound.SOUND_STOPPED)
							rally.kickSound.play(1);
						}
						catch(Exception e){}
						
						if(rally.uHealth<=0)
						{
							rally.bikeState=4;
							rally.bikeDash=0;
							
							if(rally.toCtr<0 && rally.chkMsg<0)
							{
								if (Math.abs(rally.random.nextInt())%2==0)
									rally.uFall=2000;
								else
									rally.uFall=3000;	
							}
							
							if(rally.saCount>7)
								rally.saCount=-50;
							if(rally.gCount>6)
								rally.gCount=-50;
						}
					}
					else
					{
						rally.oXY[i][0]-=10;
					}
					
					if(rally.oXY[i][0]<=rally.oX[rally.oState[i][0]+rally.oMove[i]][rally.oState[i][1]])
					{
						rally.oState[i][0]=rally.oState[i][0]+rally.oMove[i];
						rally.oMove[i]=0;
					}
				}
				else if(rally.oMove[i]==0 && rally.oState[i][1]==3)
				{
					// The player's blow lands when the rider is within the sprite width less 10 px
					// of the bike, the bike is riding, the rider is neither down nor cooling down
					// (oJump 0..19), and the attack is in hit frames 3..4 or 8..9.
					if(rally.oX[rally.oState[i][0]][rally.oState[i][1]]>rally.bikeX && (rally.oX[rally.oState[i][0]][rally.oState[i][1]]-rally.bikeX)<(rally.bikeParts[1].getWidth()-10) && rally.bikeState==1 && rally.oJump[i]>=0 && rally.oJump[i]<20 && ((rally.attackState>=3 && rally.attackState<=4) || (rally.attackState>=8 && rally.attackState<=9)))
					{
						//the player has hit the opponent
						if(rally.nitroState!=-1)
							rally.oHealth[i]=0;
						else
							rally.oHealth[i]--;
						rally.oHtCtr[i]=1;
						try{
						if(rally.sound==0 && rally.kickSound.getState()==Sound.SOUND_STOPPED)
							rally.kickSound.play(1);
						}catch(Exception e){}
					}
					
					if(rally.oX[rally.oState[i][0]][rally.oState[i][1]]<rally.bikeX && (rally.bikeX-rally.oX[rally.oState[i][0]][rally.oState[i][1]])<(rally.bikeParts[1].getWidth()-10) && rally.bikeState==1 && rally.oJump[i]>=0 && rally.oJump[i]<20  && ((rally.attackState>=3 && rally.attackState<=4) || (rally.attackState>=8 && rally.attackState<=9)))
					{
						//the player has hit the opponent
						if(rally.nitroState!=-1)
							rally.oHealth[i]=0;
						else
							rally.oHealth[i]--;
						rally.oHtCtr[i]=1;
						try{
						if(rally.sound==0 && rally.kickSound.getState()==Sound.SOUND_STOPPED)
							rally.kickSound.play(1);
						}catch(Exception e){}
					}
					
					// A still rider next to the riding bike starts its own swing: 6 when it is
					// right of the bike, 1 when it is left.
					if(rally.oX[rally.oState[i][0]][rally.oState[i][1]]>rally.bikeX && (rally.oX[rally.oState[i][0]][rally.oState[i][1]]-rally.bikeX)<(rally.bikeParts[1].getWidth()-10) && rally.bikeState==1 && rally.oJump[i]==0)
					{
						rally.oJump[i]=6;
					}                    
					else if(rally.oX[rally.oState[i][0]][rally.oState[i][1]]<rally.bikeX && (rally.bikeX-rally.oX[rally.oState[i][0]][rally.oState[i][1]])<(rally.bikeParts[1].getWidth()-10) && rally.bikeState==1 && rally.oJump[i]==0)
					{
						rally.oJump[i]=1;
					}
					
					//the opponent's attack lands on the player
					if(rally.oJump[i]>=8 && rally.oJump[i]<=9 && rally.oX[rally.oState[i][0]][rally.oState[i][1]]>rally.bikeX && (rally.oX[rally.oState[i][0]][rally.oState[i][1]]-rally.bikeX)<(rally.bikeParts[1].getWidth()-10) &&					
						 rally.bikeState==1 && rally.blinkState==0)
					{
						// The swing lands at frames 8..9 from the right or 3..4 from the left, and
						// never while the bike blinks.
						rally.uHealth--;
						rally.uHtCtr=1;
						try{
						if(rally.sound==0 && rally.kickSound.getState()==Sound.SOUND_STOPPED)
							rally.kickSound.play(1);
						}catch(Exception e){}
					}
					else if(rally.oJump[i]>=3 && rally.oJump[i]<=4 && rally.oX[rally.oState[i][0]][rally.oState[i][1]]<rally.bikeX && (rally.bikeX-rally.oX[rally.oState[i][0]][rally.oState[i][1]])<(rally.bikeParts[1].getWidth()-10) &&					
							 rally.bikeState==1 && rally.blinkState==0)
					{
						rally.uHealth--;
						rally.uHtCtr=1;
						try{
						if(rally.sound==0 && rally.kickSound.getState()==Sound.SOUND_STOPPED)
							rally.kickSound.play(1);
						}catch(Exception e){}
					}
					
					if(rally.uHealth<=0 && rally.bikeState==1)
					{
						rally.bikeState=4;
						rally.bikeDash=0;
						if(rally.toCtr<0 && rally.chkMsg<0)
						{
							if (Math.abs(rally.random.nextInt())%2==0)
								rally.uFall=2000;
							else
								rally.uFall=3000;
						}
						if(rally.saCount>7)
							rally.saCount=-50;
						if(rally.gCount>6)
							rally.gCount=-50;
					}
				
					// A rider at 0 health is knocked down (oJump 20) where it stands.
					if(rally.oHealth[i]<=0)
					{
						rally.oMove[i]=0;						
						rally.oJump[i]=20;
						rally.oXY[i][0]=rally.oX[rally.oState[i][0]][rally.oState[i][1]];
						rally.oXY[i][1]=rally.oY[rally.oState[i][1]];
					}
				}
	
				if(rally.oState[i][1]==3)// opponent level with the player
				{
					// A sliding level rider that crosses sand or a tumbleweed at steps 12..13 is
					// knocked down and the object removed. The x tests match the bike's own tests
					// in checkCollision.
					if(rally.saCount>=12 && rally.saCount<=13 && rally.saTurn==0 && rally.oMove[i]!=0)
					{
						if((rally.oXY[i][0]+15)>=rally.saPosx1[rally.saCount] && 
							(rally.oXY[i][0]+20)<=(rally.saPosx2[rally.saCount]+rally.sandImages[3].getWidth()))
						{
							rally.oMove[i]=0;
							rally.oJump[i]=20;
							rally.saCount=-50;
						}
					}
					else if(rally.saCount>=12 && rally.saCount<=13 && rally.saTurn==1 && rally.oMove[i]!=0)
					{
						if((rally.oXY[i][0]+15)>=rally.saPosx3[rally.saCount] && 
							(rally.oXY[i][0]+20)<=(rally.saPosx4[rally.saCount]+rally.sandImages[3].getWidth()))
						{
							rally.oMove[i]=0;
							rally.oJump[i]=20;
							rally.saCount=-50;
						}
					}
					
					if(rally.gCount>=12 && rally.gCount<=13 && rally.oMove[i]!=0)
					{
						if(rally.oXY[i][0]+15>=rally.tRightPos[0][rally.gCount] && 
							rally.oXY[i][0]<=rally.tRightPos[0][rally.gCount]+rally.tumbleweeds[3].getWidth())
						{
							rally.oMove[i]=0;
							rally.oJump[i]=20;
							rally.gCount=-50;
						}
					}	
					
					// Head-on contact: a level rider within 20 px of the bike, or 25 px while
					// sliding, knocks itself down. Without a shield it also crashes the player.
					if (rally.oMove[i]==0 && rally.oState[i][1]==3 && rally.bikeState==1 && rally.blinkState==0 && rally.oJump[i]<20)
					{
						if (((rally.oX[rally.oState[i][0]][rally.oState[i][1]]+20)>rally.bikeX) &&
									 (rally.oX[rally.oState[i][0]][rally.oState[i][1]]<(rally.bikeX+20)))
							{					
								if (rally.nitroState==-1)
								{
									rally.bikeState=4;
									rally.bikeDash=0;
									if(rally.saCount>7)
										rally.saCount=-50;
									if(rally.gCount>6)
										rally.gCount=-50;
								}
									
								rally.oJump[i]=20;
								rally.oXY[i][0]=rally.oX[rally.oState[i][0]][rally.oState[i][1]];
								rally.oXY[i][1]=rally.oY[rally.oState[i][1]];
							}
					}
					else if (rally.oMove[i]!=0 && rally.oState[i][1]==3 && rally.bikeState==1 && rally.blinkState==0 && rally.oJump[i]<20)
					{
						if (((rally.oXY[i][0]+25)>rally.bikeX) &&
								(rally.oXY[i][0]<(rally.bikeX+25)))
						{
							if (rally.nitroState==-1)
							{
								rally.bikeState=4;
								rally.bikeDash=0;
								if(rally.saCount>7)
									rally.saCount=-50;
								if(rally.gCount>6)
									rally.gCount=-50;
							}
							
							rally.oJump[i]=20;
						}
					}				
				}
			}
			}
			catch(Exception e)
			{
				System.out.println("Error in move opponent "+e);
			}
		}
	
		/**
		 * Tests the bike against sand and tumbleweeds near the end of their paths. With a shield,
		 * overlap at steps 10..13 starts a blast and the bike rides on. Without one, overlap at
		 * steps 12..13 crashes the bike, picks taunt 0 or 1000 and removes the object. The tests
		 * are skipped while the bike blinks or a blast is already running.
		 */
		public void checkCollision()
		{
			if(rally.nitroState>=0)
			{		
				if( rally.saCount>=10 && rally.saCount<=13 && rally.saTurn==0 && rally.blinkState==0 && rally.saBlast==-1)
				{
					// The sand pair spans from the left image's x to the right image's far edge.
					// At step 12 on the left this needs bikeX+15 >= 8 and bikeX+20 <= 51 plus the
					// width of sandImages[3].
					if((rally.bikeX+15)>=rally.saPosx1[rally.saCount] && 
						(rally.bikeX+20)<=(rally.saPosx2[rally.saCount]+rally.sandImages[3].getWidth()))
					{
						rally.saBlast=0;
					}
				}
				else if( rally.saCount>=10 && rally.saCount<=13 && rally.saTurn==1  && rally.blinkState==0 && rally.saBlast==-1)
				{
					if((rally.bikeX+15)>=rally.saPosx3[rally.saCount] && 
						(rally.bikeX+20)<=(rally.saPosx4[rally.saCount]+rally.sandImages[3].getWidth()))
					{
						rally.saBlast=0;
					}
				}
				
				if(rally.gCount>=10 && rally.gCount<=13 && rally.blinkState==0 && rally.gBlast==-1)
				{
					if((rally.bikeX+20)>=rally.tRightPos[0][rally.gCount] && 
						(rally.bikeX)<=rally.tRightPos[0][rally.gCount]+rally.tumbleweeds[3].getWidth())
					{
						rally.gBlast=0;
					}
				}
			}
			else
			{
				if( rally.saCount>=12 && rally.saCount<=13
						 && rally.saTurn==0 && rally.blinkState==0 && rally.saBlast==-1)
				{
					if((rally.bikeX+15)>=rally.saPosx1[rally.saCount] && 
						(rally.bikeX+20)<=(rally.saPosx2[rally.saCount]+rally.sandImages[3].getWidth()))
					{
	  					rally.bikeState=4;
						rally.bikeDash=0;
	
						if(rally.toCtr<0 && rally.chkMsg<0)
						{
							if (Math.abs(rally.random.nextInt())%2==0)
								rally.uFall=0;
							else
								rally.uFall=1000;
						}
	
	  					rally.saCount=-50;
					}
				}
				else if( rally.saCount>=12 && rally.saCount<=13
						 && rally.saTurn==1  && rally.blinkState==0 && rally.saBlast==-1)
				{
					if((rally.bikeX+15)>=rally.saPosx3[rally.saCount] && 
						(rally.bikeX+20)<=(rally.saPosx4[rally.saCount]+rally.sandImages[3].getWidth()))
					{
					  	rally.bikeState=4;
						rally.bikeDash=0;
	
						if(rally.toCtr<0 && rally.chkMsg<0)
						{
							if (Math.abs(rally.random.nextInt())%2==0)
							 rally.uFall=0;
							else
							 rally.uFall=1000;
						}					
										
					  rally.saCount=-50;
					}
				}
				
				if(rally.gCount>=12 && rally.gCount<=13 && rally.blinkState==0 && rally.gBlast==-1)
				{
					if((rally.bikeX+20)>=rally.tRightPos[0][rally.gCount] && 
						(rally.bikeX)<=rally.tRightPos[0][rally.gCount]+rally.tumbleweeds[3].getWidth())
					{
					  	rally.bikeState=4;
						rally.bikeDash=0;
	
						if(rally.toCtr<0 && rally.chkMsg<0)
						{
							if (Math.abs(rally.random.nextInt())%2==0)
							 rally.uFall=0;
							else
							 rally.uFall=1000;
						}					
										
					  rally.gCount=-50;
					}
				}			
			}	
		}	
	}
	
	//Game Over canvas.
	public static class GameOver extends FullCanvas
	{
		private final DesertRally rally;
	
		public GameOver(DesertRally rally) 
		{
			this.rally = rally;
		}
	
		/**
		 * Shows the result and plays the game-over tone when sound is on and it is not already
		 * playing. When the finish strip had started (fCount 6 or more), it lists the five sorted
		 * times with the player's in red; otherwise it shows a did-not-finish message. Only the
		 * first paint after a race compares and saves the time, because it clears highscorecheck.
		 */
		public void paint(Graphics g)
		{
			int done=0;
			
			if(rally.sound==0 && rally.overSound.getState()!=Sound.SOUND_PLAYING)
			{	try{
				rally.overSound.play(1);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
				
			g.setColor(0xD8AD5E);
			g.fillRect(0,0,rally.WD,rally.HT);
			g.drawImage(rally.imgmenu,0,2,Graphics.TOP|Graphics.LEFT);
					
			if (rally.highscorecheck && rally.fCount>=6)
			{
				// A lower uTime is a better time, so the record is replaced when it is smaller or
				// when none exists. The banner appears only for first place.
				if (rally.HighScoreDisplayDB()==0 || rally.HighScoreDisplayDB()>rally.uTime)
				{
					rally.HighScore(rally.uTime);
					g.setColor(255,0,0);
					if (rally.uPos==1)
					{
						g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
						g.drawString("You have set a ", rally.WD/2, rally.HT-60, Graphics.HCENTER|Graphics.TOP);
						g.drawString("New Record Time!!!!", rally.WD/2, rally.HT-45, Graphics.HCENTER|Graphics.TOP);
					}
				}
				rally.highscorecheck=false;
			}
			
			if (rally.fCount>=6)
			{
				g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
				for(int i=0;i<rally.finalTime.length;i++)
				{
					// The player's row is found by value. done keeps a rider with the same time
					// from also being highlighted, so only the first match is red. A time t prints
					// as t/4, then t%4; for example 243 prints as 60.3.
					if(rally.finalTime[i]==rally.uTime && done==0)
					{
						g.setColor(255,0,0);
						g.drawString((i+1)+". "+rally.finalTime[i]/4+"."+rally.finalTime[i]%4+" sec",rally.WD/2-25,i*15+60,Graphics.TOP|Graphics.LEFT);
						done=1;
					}
					else
					{
						g.setColor(0x995817);
						g.drawString((i+1)+". "+rally.finalTime[i]/4+"."+rally.finalTime[i]%4+" sec",rally.WD/2-25,i*15+60,Graphics.TOP|Graphics.LEFT);						
					}
				}
			}
			else
			{
				g.setColor(0xff0000);
				g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
				g.drawString("You couldn't complete",rally.WD/2,60,Graphics.HCENTER|Graphics.TOP);
				g.drawString("the race",rally.WD/2,75,Graphics.HCENTER|Graphics.TOP);
			}
			
			// Clears the pause and the paint count, so the next race starts unpaused and the
			// auto-pause waits for five new paints.
			rally.checkPause=false;
			rally.gamePaint=0;
			g.setColor(255,255,255);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
			g.drawString("Game Over",rally.WD/2,rally.HT-25,Graphics.HCENTER|Graphics.TOP);
		}
	
		public void keyPressed(int keyCode) 
		{		
			if(keyCode<0 && keyCode!=-6 && keyCode!=-7)
				keyCode=getGameAction(keyCode);
				
			switch (keyCode) 
			{
				case KEY_NUM5:
					case FIRE:
					pressFire();
					break;
					
				default: 
					if (keyCode==-6)
					{
						pressFire();
					}		
			}
		}
		
		/**
		 * Returns to the main menu with Play Again as the first entry. initVariables runs now, so
		 * choosing that entry starts a fresh race.
		 */
		public void pressFire()
		{
			rally.midletState=1;
			rally.introState=3;
			rally.initVariables();
			rally.intro.setPlayAgain();
			rally.display.setCurrent(rally.intro);
		}
	}
	
	
	/**
	 * Timer task that drives the game, one run per 50 ms tick.
	 */
	static class FieldMover extends TimerTask 
	{
		private final DesertRally rally;	
		
		FieldMover(DesertRally rally)
		{
			this.rally = rally;
		}
		
		/**
		 * Passes the tick to the current screen and advances count, wrapping from 1000 to 1. 2, 5,
		 * 10 and 20 all divide 1000, so those cadences stay even across the wrap.
		 */
		public void run() 
		{
			if(rally.midletState==1) 
			{rally.intro.scroll(); 	}
		
			else if(rally.midletState==2) 
			{rally.gameCanvas.scroll();	}
		
			else if(rally.midletState==3) 
			{}			
			
			rally.count++;
			if(rally.count>1000)
				rally.count=1;
		}
	}
	
	//Intro canvas.
	public static class Intro extends FullCanvas
	{
		private final DesertRally rally;
		
		/**
		 * Stores the full-screen size in WD and HT, which every canvas uses, and starts in the
		 * loading state.
		 */
		Intro(DesertRally rally) 
		{
			this.rally = rally;
			rally.WD=getWidth();
			rally.HT=getHeight();
			
			rally.introState=1;
			rally.fire=0;
		}	   
		
		/**
		 * Draws the screen chosen by introState: a loading bar loadctr*3 px wide over a 105-px red
		 * bar, the title with a blinking prompt, the main menu, an info page chosen by selOption,
		 * or the in-race submenu.
		 */
		public void paint(Graphics g)
		{				
			if(rally.introState==1)	
			{
				g.drawImage(rally.loading,0,0,Graphics.TOP|Graphics.LEFT);//loading
				g.setColor(255,0,0);
				g.fillRect(39,194,105,8);
				g.setColor(0,0,0);
				g.fillRect(39,194,rally.loadctr*3,8);		
			}
			else if(rally.introState==2)
			{
				g.drawImage(rally.imgintro,0,0,Graphics.TOP|Graphics.LEFT); //intro screen
				if (rally.blinkvisible)
				{
					g.drawImage(rally.joystick,39,194,Graphics.TOP|Graphics.LEFT);
				}	
			}
			else if(rally.introState==3)
			{
				g.setColor(0xD8AD5E);
				g.fillRect(0,2,rally.WD,rally.HT);		
				g.drawImage(rally.imgmenu,0,0,Graphics.TOP|Graphics.LEFT);
				
				Menu.drawMenu(g,rally.menu,45,48,rally.selOption,rally.WD);
				
				g.setColor(0,0,0);
				g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
				g.drawString("\u00a9 Dunesoft",rally.WD/2,188,Graphics.HCENTER|Graphics.TOP);
			}
			else if(rally.introState==4)
			{
				g.setColor(0xD8AD5E);
				g.fillRect(0,0,rally.WD,rally.HT);
				
				g.drawImage(rally.imgmenu,0,0,Graphics.TOP|Graphics.LEFT);
				
				switch (rally.selOption)
				{
					case 1: Menu.drawGame2Play(g,rally.game2Play,rally.WD,rally.HT,rally.g2pY,rally.line,TEXT_START);break;
					case 2: Menu.drawHow2Play(g,rally.how2Play,rally.WD,rally.HT,rally.h2pY,rally.line,TEXT_START);break;			
					case 4: 
					   		g.setColor(0x995817);
							g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));									
					   		g.drawString("Top Score",rally.WD/2,TEXT_START,Graphics.HCENTER|Graphics.TOP);
							
							g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
							// The stored best time is printed as t/4 '.' t%4, the same format as
							// GameOver.
							if (rally.HighScoreDisplayDB()==0)       
					   			g.drawString("Race not completed.",rally.WD/2,TEXT_START+20,Graphics.HCENTER|Graphics.TOP);
						    else
						    	g.drawString("Best Time : "+String.valueOf(rally.HighScoreDisplayDB()/4)+"."+String.valueOf(rally.HighScoreDisplayDB()%4)+" sec",rally.WD/2,TEXT_START+20,Graphics.HCENTER|Graphics.TOP);
					   		break;
							
					case 5: 
								g.setColor(0x995817);
								g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));									
								g.drawString("About",rally.WD/2,TEXT_START,Graphics.HCENTER|Graphics.TOP);
								
								g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
								g.drawString("Copyright \u00a9 Dunesoft Ltd.",3,TEXT_START+20,Graphics.TOP|Graphics.LEFT);
								g.drawString("For any enquiries, send an email",3,TEXT_START+32,Graphics.TOP|Graphics.LEFT);
								g.drawString("to games@dunesoft.example",3,TEXT_START+44,Graphics.TOP|Graphics.LEFT);
								g.drawString("Visit us at www.dunesoft.example",3,TEXT_START+56,Graphics.TOP|Graphics.LEFT);
							break;
				}
				g.setColor(0,0,0);
				g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
				g.drawString("\u00a9 Dunesoft",rally.WD/2,188,Graphics.HCENTER|Graphics.TOP);
			}		
			else if(rally.introState==5)
			{
				g.setColor(0xD8AD5E);
				g.fillRect(0,2,rally.WD,rally.HT);		
				g.drawImage(rally.imgmenu,0,0,Graphics.TOP|Graphics.LEFT);
				
				Menu.drawMenu(g,rally.submenu,45,48,rally.subOption,rally.WD);
				
				g.setColor(0,0,0);
				g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
				g.drawString("\u00a9 Dunesoft",rally.WD/2,188,Graphics.HCENTER|Graphics.TOP);
			}	
		}
		
		/**
		 * Runs once per tick while midletState is 1, and also from loadImages during loading. A
		 * pending startGame switches to the race canvas and skips the rest. Otherwise a pending
		 * fire acts on the current state; then the loading state waits for loadctr>34 and the
		 * title toggles its prompt.
		 */
		public void scroll()
		{					
			// Fire only sets startGame, and the switch happens on the next tick, after the menu
			// has repainted.
			if(rally.startGame==1)
			{
				rally.display.setCurrent(rally.gameCanvas);
				rally.midletState=2;
				rally.startGame=0;
				rally.fire=0;
				return;
			}
			
			if (rally.fire==1)
			{
				// The title image is released because introState never returns to 2.
				if (rally.introState==2)
				{
					rally.introSound.stop();
					rally.introState=3;					
					rally.imgintro=null;			
				}
				else if (rally.introState==3)
				{
					switch (rally.selOption)
					{						
						// Menu order: 0 start, 1 game text, 2 how-to, 3 sound, 4 top score, 5
						// about, 6 exit. Entry 0 starts from whatever state the race fields hold,
						// which is a paused race after Continue2play, and the page entries reset
						// their scroll.
						case 0: rally.startGame = 1;  
								break;											
						case 1:
						case 2: 	
						case 4: 
						case 5:  
									rally.g2pY=TEXT_START;
									rally.h2pY=TEXT_START;
									rally.introState = 4;
									break;
						// sound 0 means on, and the label is swapped along with the value.
						case 3:	if(rally.sound==0)
								{
									rally.menu[3] = "Sound (off)";
									rally.sound=1;
								}
								else 
								{
									rally.menu[3] = "Sound (on)";
									rally.sound=0;
								}
								break;
						case 6:	rally.destroyApp(false);
								rally.notifyDestroyed();
								break;
					}
				}
				else if (rally.introState==4)
				{
					rally.introState=3;
				}
				else if (rally.introState==5)
				{
					switch (rally.subOption)
					{						
						case 0: rally.startGame = 1;  
								break;											
						// Restart resets the race before starting it; Continue keeps the current
						// state.
						case 1: rally.initVariables(); 	
								rally.startGame = 1;  
								break;
						case 2:	rally.introState=3;
								break;
					}
				}			
				rally.fire=0;		
			}
			
			if (rally.introState==1)
			{
				if (rally.loadctr>34) //loadctr max is 35
				{
					rally.loading=null;				
					rally.introState=2;
					
					if(rally.sound==0)
					{	try{
						rally.introSound.play(1);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}	
			else if (rally.introState==2)
			{
				// The prompt toggles every 5 ticks, a quarter second.
				if(rally.count%5==0)
					rally.blinkvisible=!rally.blinkvisible;
			}
			repaint();
		}
		
		/**
		 * UP and DOWN wrap through the entries in states 3 and 5 (UP on entry 0 of the seven-entry
		 * menu goes to 6) and scroll the info texts by one line in state 4. FIRE, 5 and key -6 set
		 * fire for the next scroll.
		 */
		public void keyPressed(int keyCode) 
		{
			if(keyCode<0 && keyCode!=-6 && keyCode!=-7)
				keyCode=getGameAction(keyCode);
				
			switch (keyCode) 
			{
				case UP:
				case KEY_NUM2:	if (rally.introState==3)						
											rally.selOption=rally.selOption<=0?rally.selOption+(rally.menu.length-1):rally.selOption-1;
								if (rally.introState==4)
								{									
									if(rally.selOption==1 && rally.g2pY<TEXT_START) // Game2Play Scroll Up
									{ 	rally.g2pY=rally.g2pY+rally.line; }									
									if(rally.selOption==2 && rally.h2pY<TEXT_START) // How2Play Scroll UP
									{	rally.h2pY=rally.h2pY+rally.line; }
								}
								if (rally.introState==5)
											rally.subOption=rally.subOption<=0?rally.subOption+(rally.submenu.length-1):rally.subOption-1;
								break;
										
				case DOWN:	
				case KEY_NUM8:	if (rally.introState==3)
											rally.selOption=rally.selOption>=rally.menu.length-1? 0 : rally.selOption+1;
								if (rally.introState==4)
								{
									// Scrolling down is allowed while the last line's y plus 20 is
									// still below getHeight()-30 for the game text or
									// getHeight()-10 for the how-to text.
									if(rally.selOption==1 && (rally.g2pY+(rally.line*(rally.game2Play.length-1))+20)>getHeight()-30) // Game2Play Scroll DOWN
									{	rally.g2pY=rally.g2pY-rally.line; }								
									if(rally.selOption==2 && (rally.h2pY+(rally.line*rally.how2Play.length)+20)>getHeight()-10) // How2Play Scroll DOWN
									{	rally.h2pY=rally.h2pY-rally.line; }			
								}
								if (rally.introState==5)
											rally.subOption=rally.subOption>=rally.submenu.length-1? 0 : rally.subOption+1;
								break;
		
				case FIRE:
				case KEY_NUM5:	rally.fire=1;
								break;
								
				default: 	if (keyCode==-6)
							{
								rally.fire=1;
							}		
			}		
			repaint();
		}
	
		/**
		 * Labels the first main-menu entry as a new race. The entry itself always just sets
		 * startGame.
		 */
		public void setPlayAgain()
		{
			rally.con2play=false;		
			rally.menu[0]="Play Again";		
		}
	
		/**
		 * Labels the first entry as continuing the race left through the submenu.
		 */
		public void setContinue2play()
		{
			rally.con2play=true;
			rally.menu[0]="Continue2play";
		}
	}
}
