/*
 * Runs one mission of a 3D shooter as a GameState. onEnter builds the level in steps 0 to 13, one
 * step per call, and draws a progress screen each time. After that, tick runs input, simulation
 * and drawing once per frame, and onExit drops everything that was built. A loaded mission opens
 * with a briefing in which the stage flies the camera until the 0x300 key bits are pressed; these
 * are the same bits that fire in play. Live play then runs until the stage fails, the player dies
 * or the objective is accomplished, and an end screen offers a restart or a return to the parent
 * map screen. Millisecond counters built from System.currentTimeMillis differences drive key
 * debouncing, blinking, message lifetimes and scoring.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The same instance can run mission after mission: configure sets the mission, onEnter is called
 * until isReady is true, and onExit clears what was loaded. A finished load leaves loadStage at 0,
 * so the next onEnter starts again from step 0.
 */
public final class GameScreen extends GameState
{
    /**
     * Layout classes chosen from the screen width in the constructor; onEnter uses them to pick
     * image loading, radar geometry and ammo text offsets.
     */
    private static final short SCREEN_NORMAL = 0;
    private static final short SCREEN_SMALL = 1;
    private static final short SCREEN_LARGE = 2;

    /**
     * Reset to 0 by resetState and assigned only when the mission is accomplished.
     */
    public int score;

    /**
     * Static, so the width of the most recently constructed screen decides the layout for every
     * instance.
     */
    private static short screenSize;
    /**
     * Set by resetState, so every mission opens with the briefing; while it is true, tick only
     * lets the stage move the camera and waits for the 0x300 key bits.
     */
    private boolean briefingShown;
    private Engine owner;
    private GameState parentScreen;
    private Graphics3D g3d;
    private Graphics g;
    private Effect3D effect;
    private int screenWidth;
    private int screenHeight;
    /**
     * Holds a Camera during loading and briefing, then a new CameraView once play starts;
     * playerState.camera is switched to the new one at the same moment.
     */
    private RenderState camera;
    private Stage stageLogic;
    private UnitMotion playerState;
    /**
     * Units returned by the stage when its loading reports completion; it stays null otherwise,
     * which is why the render, radar and lock-on code test it for null.
     */
    private SceneView[] actors;
    /**
     * Draw nodes for the spawners; renderScene draws and updates only slot 0, with the others
     * joined under it in loading step 8.
     */
    private Node3D[] weapons;
    private FigureNode skybox;
    private Unit playerUnit;
    private Vec3 tempPosition;
    private Vector3D radarVector;
    private Transform3D cameraSpace;
    /**
     * True on one tick in ten; it gates countAlive and the win/lose checks and is passed to each
     * actor's update.
     */
    private boolean tickReady;
    public LockOnBar lockOnBar;
    private Image logoImage;
    private Image healthMapImage;
    private Image[] gunImages;
    /**
     * lastFrameTime and previousFrameTime are the wall-clock times of this tick and the one
     * before; frameDelta is their difference.
     */
    private long lastFrameTime;
    private long previousFrameTime;
    private long frameDelta;
    private long lastFrameDelta;
    /**
     * Milliseconds since the last accepted one-shot key; pause, map, weapon cycling and the
     * briefing key all need it above 300.
     */
    private int actionTimer;
    /**
     * Counts only while a pickup message or the end screen is showing; it sets the 3 s life of
     * pickup messages and the 3 s wait before end-screen keys work.
     */
    private int elapsedTime;
    /**
     * Time since the lock-on target was last hit; it grows only while targetHealth is above zero.
     */
    private int hitTimer;
    /**
     * Age of the current HUD message; drawMessages caps it at 7000.
     */
    private int messageTimer;
    /**
     * Time spent in live play only, leaving out briefing, pause and end screen; the time bonus is
     * computed from it.
     */
    private int totalTime;
    private Image enemyMarkerRed;
    private Image enemyMarkerBlue;
    private Image enemyMarkerYellow;
    private Image pointMarkerRed;
    private Image pointMarkerBlue;
    private Image pointMarkerYellow;
    private Font2 hudText;
    private Font2 resultText;
    private Font2 warningText;
    private Image[] crackImages;
    private Image crosshairImage;
    private Image playButtonImage;
    private Image exitButtonImage;
    private boolean paused;
    private boolean stateDirty;
    /**
     * Last Stage.aliveCount seen by drawHud; any change refreshes the kill counter message.
     */
    private int lastAliveCount;
    /**
     * Cycles 0 to 15, one step per live tick; the radar blink shows on values divisible by 3.
     */
    private int blinkFrame;
    private int frameCounter;
    private boolean showMap;
    /**
     * -1, or the code of the last pickup: codes below 4 are weapon slots, codes 4 to 8 carry a
     * point bonus, and codes 5 to 8 also highlight the ammo of slot code-5.
     */
    private int pickup;
    private String bonusText;
    /**
     * Set when health drops and kept for as long as playerState.bounce returns true.
     */
    private boolean hit;
    private int lastHealth;
    /**
     * Health fraction of the lock-on target, 0 to 1; zero hides the lock-on bar.
     */
    private float targetHealth;
    private int targetIndex;
    private int clearColor;
    /**
     * Player weapon slot 0 to 3; loading step 11 sets it to 0.
     */
    private int selectedWeapon;
    private boolean[] weaponUnlocked;
    private boolean missionOver;
    private boolean missionWon;
    /**
     * Pickup lines joined with newlines; drawMessages clears it when the pickup message expires.
     */
    private String messageLog;
    /**
     * Next loading step for onEnter; reaching 14 marks the load done and sets it back to 0.
     */
    private int loadStage;

    /**
     * The first five spawners are the player's and fill playerState slots 0 to 3; the rest are
     * handed to enemy actors in loading step 11.
     */
    public Spawner playerLaser;
    public Spawner playerPlasma;
    public Spawner[] playerTwinPlasma;
    public Spawner playerRockets;
    public Spawner laserMain;
    public Spawner laserBlue;
    public Spawner[] sideLasers;
    public Spawner centerLaser;
    public Spawner[] lowerLasers;
    public Spawner bombardier;

    private boolean loaded;
    private int stage;
    /**
     * Decides targeting in step 10, modeIndex, whether creatures are frozen during the briefing,
     * and whether FigureEntity actors show on the radar.
     */
    private boolean playerSide;
    /**
     * 0 when playerSide is set, else 1; it is the side index into the briefing, objective, counter
     * and score tables.
     */
    private int modeIndex;
    private float difficultyMultiplier;
    private boolean flagA;
    /**
     * When set, every exit sends the parent screen to state 41; otherwise a win or exit uses 46.
     */
    private boolean returnToMenu;
    /**
     * Added to the score and listed as an extra line on the win screen when non-zero.
     */
    private int bonus;
    private boolean hardMode;
    // radar: centre x, centre y offset from bottom, scale divisor, radius
    private int[] radarLayout;
    // health arc: x, y offset from bottom, diameter
    private int[] healthArc;
    // ammo text position per weapon
    private int[][] ammoTextPositions;
    /**
     * Slots the player has already been switched to; a newly owned slot is selected automatically
     * once.
     */
    private boolean[] weaponSeen;
    private MidiPlayer music;

    /**
     * Stores the drawing context and sizes. If the logo fails to load, it returns before
     * resetState, but loading step 0 calls resetState anyway.
     */
    public GameScreen(Engine owner, Graphics3D g3d, Graphics g, int width, int height, GameState parent)
    {
        this.owner = owner;
        this.g3d = g3d;
        this.g = g;
        this.screenWidth = width;
        this.screenHeight = height;
        this.parentScreen = parent;
        // Only a width of exactly 240 or 128 picks the large or small layout; every other width
        // uses the normal one.
        screenSize = screenWidth == 240 ? SCREEN_LARGE : screenWidth == 128 ? SCREEN_SMALL : SCREEN_NORMAL;
        playerSide = true;
        difficultyMultiplier = 1.0f;
        stage = 0;

        try {
            logoImage = Layout.loadImage("/menu_logo.png");
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        resetState();
    }

    /**
     * Clears the per-mission flags, timers and text so a reused screen starts fresh; the
     * constructor and loading step 0 call it.
     */
    private void resetState()
    {
        loaded = false;
        briefingShown = true;
        bonusText = "";
        totalTime = 0;
        frameDelta = 0;
        previousFrameTime = 0;
        lastFrameTime = 0;
        lastFrameDelta = 0;
        showMap = false;
        pickup = -1;
        selectedWeapon = -1;
        messageTimer = 0;
        missionOver = false;
        missionWon = false;
        messageLog = "";
        tickReady = true;
        paused = false;
        score = 0;
        effect = null;
        actors = null;
    }

    /**
     * Releases everything onEnter built and stops the music. It calls stageLogic.dispose first, so
     * it needs a load that got past step 2. Clearing loaded makes tick return at once until the
     * next full load.
     */
    public final void onExit()
    {
        paused = false;
        loaded = false;
        effect = null;
        camera = null;
        stageLogic.dispose();
        stageLogic = null;
        playerState = null;
        actors = null;
        weapons = null;
        skybox = null;
        lockOnBar = null;
        playerUnit = null;
        playerLaser = null;
        playerPlasma = null;
        playerTwinPlasma = null;
        playerRockets = null;
        laserMain = null;
        laserBlue = null;
        sideLasers = null;
        centerLaser = null;
        lowerLasers = null;
        bombardier = null;
        hudText = null;
        resultText = null;
        warningText = null;
        TextureBank.release();
        crackImages = null;
        crosshairImage = null;
        gunImages = null;
        healthMapImage = null;
        enemyMarkerRed = null;
        enemyMarkerBlue = null;
        enemyMarkerYellow = null;
        pointMarkerRed = null;
        pointMarkerBlue = null;
        pointMarkerYellow = null;
        playButtonImage = null;
        exitButtonImage = null;
        tempPosition = null;
        radarVector = null;
        cameraSpace = null;
        effect = null;
        playerLaser = null;
        playerPlasma = null;
        playerTwinPlasma = null;
        playerRockets = null;
        laserMain = null;
        laserBlue = null;
        sideLasers = null;
        centerLaser = null;
        lowerLasers = null;
        bombardier = null;
        // MidiPlayer.stop is static; it is called only when this screen started a player.
        if (music != null)
            MidiPlayer.stop();
        music = null;
        // Asks the VM to collect the images, models and textures that were just dropped.
        System.gc();
    }

    /**
     * Does one loading step per call, after drawing the progress screen, so the caller must keep
     * calling until isReady returns true. An exception is printed and the call returns; steps that
     * advance loadStage at their end are then tried again on the next call.
     */
    public final void onEnter()
    {
        try {
            int k;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, g.HCENTER | g.VCENTER);
            // A black box over the logo slides down as loading goes on, by loadStage/13 of 28
            // pixels: step 6 gives (int)(6*0.0769*28)=12 and step 13 gives 28.
            g.fillRect(screenWidth / 2 - 23, screenHeight / 2 - 14 + (int)((float)loadStage * 0.07692308F * 28.0F), 47, 29);
            g.setColor(-15870);
            // The percentage is loadStage*100/13, truncated: step 6 shows 46%, and step 13 shows
            // 100% just before the last step runs.
            g.drawString(new StringBuffer().append((int)(((float)loadStage / 13.0F) * 100.0F)).append("%").toString(), screenWidth / 2 - 10, screenHeight / 2 + 38, 0);
            ((RAMIDlet)owner.midlet).canvas.flushGraphics();
            ((RAMIDlet)owner.midlet).canvas.serviceRepaints();
            switch(loadStage)
            {
            default:
                break;

            // Step 0: fresh mission state, 3D helpers, the texture set picked by flagA, playerSide
            // and hardMode, the background colour and all HUD images.
            case 0: // '\0'
                resetState();
                effect = new Effect3D(null, 0, true, null);
                tempPosition = new Vec3();
                radarVector = new Vector3D();
                cameraSpace = new Transform3D();
                TextureBank.load(flagA, playerSide, hardMode);
                clearColor = flagA ? -3484966 : -12763326;
                enemyMarkerRed = Layout.loadImage("/res/point1_red.png");
                enemyMarkerBlue = Layout.loadImage("/res/point1_blue.png");
                enemyMarkerYellow = Layout.loadImage("/res/point1_yellow.png");
                pointMarkerRed = Layout.loadImage("/res/point3_red.png");
                pointMarkerBlue = Layout.loadImage("/res/point3_blue.png");
                Layout.loadImage("/res/point3_yellow.png"); // unused but loaded
                pointMarkerYellow = Layout.loadImage("/res/point5_yellow.png");
                crackImages = new Image[2];
                crackImages[0] = Layout.loadImage("/res/crack.png");
                // The second crack is a rotated copy made with transform 5, Sprite.TRANS_ROT90, so
                // the two cracks on the loss screen look different.
                crackImages[1] = Image.createImage(crackImages[0], 0, 0, crackImages[0].getWidth(), crackImages[0].getHeight(), 5);
                crosshairImage = Layout.loadImage("/res/crosshair.png");
                playButtonImage = Layout.loadImage("/res/play.png");
                exitButtonImage = Layout.loadImage("/res/exit.png");
                gunImages = new Image[4];
                // Small screens under 160 pixels tall get images fitted to the width by 160;
                // taller small screens use scaled images, and other layouts load them unchanged.
                if(screenSize == SCREEN_SMALL)
                {
                    if(screenHeight < 160)
                    {
                        healthMapImage = Layout.loadImageFitted("/res/map_health.png", screenWidth, 160);
                        gunImages[0] = Layout.loadImageFitted("/res/gun1.png", screenWidth, 160);
                        gunImages[1] = Layout.loadImageFitted("/res/gun2.png", screenWidth, 160);
                        gunImages[2] = Layout.loadImageFitted("/res/gun3.png", screenWidth, 160);
                        gunImages[3] = Layout.loadImageFitted("/res/gun4.png", screenWidth, 160);
                    } else
                    {
                        healthMapImage = Layout.loadScaledImage("/res/map_health.png");
                        gunImages[0] = Layout.loadScaledImage("/res/gun1.png");
                        gunImages[1] = Layout.loadScaledImage("/res/gun2.png");
                        gunImages[2] = Layout.loadScaledImage("/res/gun3.png");
                        gunImages[3] = Layout.loadScaledImage("/res/gun4.png");
                    }
                } else
                {
                    healthMapImage = Layout.loadImage("/res/map_health.png");
                    gunImages[0] = Layout.loadImage("/res/gun1.png");
                    gunImages[1] = Layout.loadImage("/res/gun2.png");
                    gunImages[2] = Layout.loadImage("/res/gun3.png");
                    gunImages[3] = Layout.loadImage("/res/gun4.png");
                }
                // Radar and health-arc positions are measured from the left and the bottom, and
                // ammo text from the right and the bottom. Each weapon slot has its own ammo
                // offset to match its gun image.
                radarLayout = new int[4];
                healthArc = new int[3];
                ammoTextPositions = new int[4][2];
                if(screenSize == SCREEN_SMALL)
                {
                    radarLayout[0] = 23;
                    radarLayout[1] = 23;
                    radarLayout[2] = 276;
                    radarLayout[3] = 15;
                    healthArc[0] = 4;
                    healthArc[1] = 43;
                    healthArc[2] = 39;
                    ammoTextPositions[0][0] = screenWidth - 37;
                    ammoTextPositions[0][1] = screenHeight - 13;
                    ammoTextPositions[1][0] = screenWidth - 21;
                    ammoTextPositions[1][1] = screenHeight - 15;
                    ammoTextPositions[2][0] = screenWidth - 26;
                    ammoTextPositions[2][1] = screenHeight - 13;
                    ammoTextPositions[3][0] = screenWidth - 22;
                    ammoTextPositions[3][1] = screenHeight - 20;
                } else
                {
                    radarLayout[0] = 31;
                    radarLayout[1] = 32;
                    radarLayout[2] = 216;
                    radarLayout[3] = 20;
                    healthArc[0] = 5;
                    healthArc[1] = 59;
                    healthArc[2] = 53;
                    if(screenSize == SCREEN_LARGE)
                    {
                        ammoTextPositions[0][0] = screenWidth - 51;
                        ammoTextPositions[0][1] = screenHeight - 19;
                        ammoTextPositions[1][0] = screenWidth - 29;
                        ammoTextPositions[1][1] = screenHeight - 21;
                        ammoTextPositions[2][0] = screenWidth - 35;
                        ammoTextPositions[2][1] = screenHeight - 18;
                        ammoTextPositions[3][0] = screenWidth - 30;
                        ammoTextPositions[3][1] = screenHeight - 27;
                    } else
                    {
                        ammoTextPositions[0][0] = screenWidth - 49;
                        ammoTextPositions[0][1] = screenHeight - 18;
                        ammoTextPositions[1][0] = screenWidth - 29;
                        ammoTextPositions[1][1] = screenHeight - 20;
                        ammoTextPositions[2][0] = screenWidth - 34;
                        ammoTextPositions[2][1] = screenHeight - 17;
                        ammoTextPositions[3][0] = screenWidth - 29;
                        ammoTextPositions[3][1] = screenHeight - 26;
                    }
                }
                loadStage++;
                break;

            // Step 1: text boxes. warningText and resultText are built from hudText and then
            // override some settings; hudText starts out holding the briefing.
            case 1: // '\001'
                hudText = new Font2(10, 10, screenWidth - 10);
                hudText.lineSpacing = 3;
                hudText.backgroundColor = -13158601;
                hudText.setTextColor(-8811623);
                hudText.border = 1;
                warningText = new Font2(hudText, 10, 10, screenWidth - 10);
                // drawMessages shows warningText whenever playerState.isAtEdge is true.
                warningText.setText(g, SaveData.strings.getString(109), false);
                // resultText sits Layout.scale(70) from the right edge, so its values line up
                // beside hudText's labels on the win screen.
                resultText = new Font2(hudText, screenWidth - Layout.scale(70), 10, screenWidth - 10);
                resultText.textEffect = 0;
                resultText.border = 0;
                resultText.backgroundColor = 3618615;
                // The briefing is indexed by [modeIndex][stage][0], so configure must run before
                // this step.
                hudText.setText(g, SaveData.strings.getString(LangStrings.briefings[modeIndex][stage][0]), false);
                loadStage++;
                break;

            // Step 2: the player unit and the stage object for stage 0 to 7; any other stage value
            // assigns no new stage.
            case 2: // '\002'
                playerUnit = new Unit(500F, 100, 4);
                if(stage == 0)
                {
                    stageLogic = new Level1Loader(stage, playerUnit, playerSide, difficultyMultiplier);
                } else
                if(stage == 1)
                {
                    stageLogic = new MissionLevel(stage, playerUnit, playerSide, difficultyMultiplier);
                } else
                if(stage == 2)
                {
                    stageLogic = new LevelLoader(stage, playerUnit, playerSide, difficultyMultiplier);
                } else
                if(stage == 3)
                {
                    stageLogic = new Level4Loader(stage, playerUnit, playerSide, difficultyMultiplier);
                } else
                if(stage == 4)
                {
                    stageLogic = new Level5Loader(stage, playerUnit, playerSide, difficultyMultiplier);
                } else
                if(stage == 5)
                {
                    stageLogic = new LevelSix(stage, playerUnit, playerSide, difficultyMultiplier);
                } else
                if(stage == 6)
                {
                    stageLogic = new LevelSeven(stage, playerUnit, playerSide, difficultyMultiplier);
                } else
                if(stage == 7)
                stageLogic = new LevelEight(stage, playerUnit, playerSide, difficultyMultiplier);
                loadStage++;
                break;

            // Steps 3 to 5 each make one loadNextStep call. Once it reports completion, actors is
            // taken and the jump to 6 skips the rest; if it never does, loadStage still reaches 6
            // after three calls and actors stays null.
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
                loadStage++;
                if(stageLogic.loadNextStep())
                {
                    actors = stageLogic.getUnits();
                    loadStage = 6;
                }
                break;

            // Step 6: the camera used for loading and briefing, set up by the stage; tick swaps in
            // a CameraView when play begins.
            case 6: // '\006'
                camera = new Camera(screenWidth, screenHeight);
                camera.setFov(576);
                camera.viewDistance = 20000;
                camera.setClip(100, 32000);
                stageLogic.setCameraForStage(camera);
                g.setColor(0);
                loadStage++;
                break;

            // Step 7: projectile spawners. Player spawners share the last vector (0,2,0), while
            // the enemy ones differ by mount position.
            case 7: // '\007'
                playerLaser = new Spawner(2, 10, 150, 10000, 300, 3F, new Vec3(12F, -34F, 540F), new Vec3(0.0F, 2.0F, 0.0F));
                playerPlasma = new Spawner(3, 10, 60, 7000, 300, 1.9F, new Vec3(25F, -34F, 30F), new Vec3(0.0F, 2.0F, 0.0F));
                playerTwinPlasma = new Spawner[2];
                playerTwinPlasma[0] = new Spawner(4, 10, 40, 7000, 300, 1.9F, new Vec3(20F, -48F, 30F), new Vec3(0.0F, 2.0F, 0.0F));
                playerTwinPlasma[1] = new Spawner(4, 10, 40, 7000, 300, 1.9F, new Vec3(45F, -50F, 30F), new Vec3(0.0F, 2.0F, 0.0F));
                playerRockets = new Spawner(15, 1, 10, 10000, 300, 1.8F, new Vec3(25F, -30F, 70F), new Vec3(0.0F, 2.0F, 0.0F));
                laserMain = new Spawner(1, 25, -1, 7000, 400, 6.1F, new Vec3(-3F, -340F, 140F), new Vec3(0.0F, 0.0F, 0.0F));
                laserBlue = new Spawner(3, 25, -1, 7000, 900, 7.1F, new Vec3(-3F, -40F, 700F), new Vec3(0.0F, 0.0F, 0.0F));
                sideLasers = new Spawner[2];
                sideLasers[0] = new Spawner(3, 25, -1, 7000, 300, 7.1F, new Vec3(-800F, -240F, 440F), new Vec3(0.0F, 7F, 0.0F));
                sideLasers[1] = new Spawner(3, 25, -1, 7000, 300, 7.1F, new Vec3(800F, -240F, 440F), new Vec3(0.0F, -7F, 0.0F));
                centerLaser = new Spawner(3, 5, -1, 7000, 300, 5.1F, new Vec3(0.0F, -360F, 240F), new Vec3(0.0F, 0.0F, 0.0F));
                lowerLasers = new Spawner[2];
                lowerLasers[0] = new Spawner(2, 25, -1, 7000, 300, 7.1F, new Vec3(-250F, -360F, 240F), new Vec3(0.0F, 0.0F, 0.0F));
                lowerLasers[1] = new Spawner(2, 25, -1, 7000, 300, 7.1F, new Vec3(250F, -360F, 240F), new Vec3(0.0F, 0.0F, 0.0F));
                bombardier = new Spawner(10, 1, -1, 10000, 300, 4.8F, new Vec3(0.0F, -1000F, -500F), new Vec3(-17F, 0.0F, 0.0F));
                loadStage++;
                break;

            // Step 8: draw nodes for the spawners. Each addChild result is stored back into
            // weapons[0], so renderScene only has to draw and update that one node.
            case 8: // '\b'
                weapons = new Node3D[15];
                weapons[0] = new ModelRenderer(playerLaser, TextureBank.tilesAlt[1], "/res/laser1.mbac", 300);
                weapons[3] = new PrimitiveSprite(playerPlasma, TextureBank.tilesAlt[1], 192, 224, 224, 255, 80);
                weapons[4] = new PrimitiveSprite(playerTwinPlasma[0], TextureBank.tilesAlt[1], 96, 96, 127, 127, 40);
                weapons[5] = new PrimitiveSprite(playerTwinPlasma[1], TextureBank.tilesAlt[1], 96, 96, 127, 127, 40);
                weapons[6] = new SparkEffect2(playerRockets, TextureBank.tilesAlt[1], 0, 224, 32, 255, 30, 60, TextureBank.cloudTexture);
                weapons[7] = new ModelRenderer(laserMain, TextureBank.tilesAlt[1], "/res/laser.mbac", 300);
                weapons[8] = new ModelRenderer(laserBlue, TextureBank.tilesAlt[1], "/res/laser_blue.mbac", 300);
                weapons[9] = new ModelRenderer(sideLasers[0], TextureBank.tilesAlt[1], "/res/laser_blue.mbac", 300);
                weapons[10] = new ModelRenderer(sideLasers[1], TextureBank.tilesAlt[1], "/res/laser_blue.mbac", 300);
                weapons[11] = new SparkEffect2(bombardier, TextureBank.tilesAlt[1], 0, 224, 32, 255, 180, 300, TextureBank.cloudTexture);
                weapons[12] = new ModelRenderer(lowerLasers[0], TextureBank.tilesAlt[1], "/res/laser.mbac", 300);
                weapons[13] = new ModelRenderer(lowerLasers[1], TextureBank.tilesAlt[1], "/res/laser.mbac", 300);
                weapons[14] = new ModelRenderer(centerLaser, TextureBank.tilesAlt[1], "", 300);
                for(int i = 1; i < weapons.length; i++)
                    weapons[0] = weapons[0].addChild(weapons[i]);

                loadStage++;
                break;

            // Step 9: binds player motion to the camera and stage, sets the stage as every
            // spawner's world, and attaches hit listeners: sparks for laser, plasma and the first
            // twin plasma, particles for rockets and bombardier.
            case 9: // '\t'
                playerState = new UnitMotion(playerUnit, camera);
                playerState.attachStage(stageLogic);
                playerLaser.world = stageLogic;
                playerPlasma.world = stageLogic;
                playerTwinPlasma[0].world = stageLogic;
                playerTwinPlasma[1].world = stageLogic;
                playerRockets.world = stageLogic;
                laserMain.world = stageLogic;
                laserBlue.world = stageLogic;
                sideLasers[0].world = stageLogic;
                sideLasers[1].world = stageLogic;
                bombardier.world = stageLogic;
                centerLaser.world = stageLogic;
                lowerLasers[0].world = stageLogic;
                lowerLasers[1].world = stageLogic;
                ParticleSystem particles = new ParticleSystem(TextureBank.tilesAlt[1], 192, 65, 254, 126, 10, 10, 15, 200);
                SparkEffect sparks = new SparkEffect();
                playerLaser.listener = sparks;
                playerPlasma.listener = sparks;
                playerTwinPlasma[0].listener = sparks;
                playerRockets.listener = particles;
                bombardier.listener = particles;
                loadStage++;
                break;

            // Step 10: targeting. On playerSide, enemy guns aim at playerUnit and player guns at
            // the stage's enemy units. Otherwise player guns and laserBlue aim at the attackers
            // and the other enemy guns at the defenders.
            case 10: // '\n'
                if(playerSide)
                {
                    laserMain.setTargets(playerUnit);
                    laserBlue.setTargets(playerUnit);
                    sideLasers[0].setTargets(playerUnit);
                    sideLasers[1].setTargets(playerUnit);
                    bombardier.setTargets(playerUnit);
                    centerLaser.setTargets(playerUnit);
                    lowerLasers[0].setTargets(playerUnit);
                    lowerLasers[1].setTargets(playerUnit);
                    playerLaser.targets = stageLogic.getEnemyUnits();
                    playerPlasma.targets = stageLogic.getEnemyUnits();
                    playerTwinPlasma[0].targets = stageLogic.getEnemyUnits();
                    playerTwinPlasma[1].targets = stageLogic.getEnemyUnits();
                    playerRockets.targets = stageLogic.getEnemyUnits();
                } else
                {
                    laserMain.targets = stageLogic.getDefenders();
                    laserBlue.targets = stageLogic.getAttackers();
                    sideLasers[0].targets = stageLogic.getDefenders();
                    sideLasers[1].targets = stageLogic.getDefenders();
                    bombardier.targets = stageLogic.getDefenders();
                    centerLaser.targets = stageLogic.getDefenders();
                    lowerLasers[0].targets = stageLogic.getDefenders();
                    lowerLasers[1].targets = stageLogic.getDefenders();
                    playerLaser.targets = stageLogic.getAttackers();
                    playerPlasma.targets = stageLogic.getAttackers();
                    playerTwinPlasma[0].targets = stageLogic.getAttackers();
                    playerTwinPlasma[1].targets = stageLogic.getAttackers();
                    playerRockets.targets = stageLogic.getAttackers();
                }
                loadStage++;
                break;

            // Step 11: arms the actors by type. The instanceof tests run in order, so an actor
            // matching an earlier type never reaches a later branch; an actor of none of these
            // types gets no weapon.
            case 11: // '\013'
                if(actors != null)
                {
                    for(k = 0; k < actors.length; k++)
                    {
                        if(actors[k] instanceof ShooterWave)
                            actors[k].setWeapons(lowerLasers, 0);
                        else
                        if(actors[k] instanceof Chaser2)
                            actors[k].setWeapon(centerLaser, 0);
                        else
                        if((actors[k] instanceof EnemyActor) || (actors[k] instanceof Creature))
                            actors[k].setWeapon(laserMain, 0);
                        else
                        if(actors[k] instanceof Chaser)
                        {
                            actors[k].setWeapons(sideLasers, 0);
                            actors[k].setWeapon(bombardier, 1);
                        } else
                        if(actors[k] instanceof Actor)
                            actors[k].setWeapon(laserBlue, 0);
                    }

                }
                // Player slots 0 to 3; slot 2 takes both twin plasma spawners, so they fire
                // together.
                playerState.setWeapon(playerLaser, 0);
                playerState.setWeapon(playerPlasma, 1);
                playerState.setWeapons(playerTwinPlasma, 2);
                playerState.setWeapon(playerRockets, 3);
                // Only slot 0 starts owned and seen; the other slots must be picked up, and
                // updateWeapons then selects them.
                weaponSeen = new boolean[4];
                for(k = 0; k < weaponSeen.length; k++)
                {
                    weaponSeen[k] = false;
                    playerState.setOwned(k, false);
                }

                weaponSeen[0] = true;
                playerState.setOwned(0, true);
                selectedWeapon = 0;
                loadStage++;
                break;

            // Step 12: lock-on bar, HUD font and textured skybox. lastAliveCount takes the current
            // count, so drawHud does not show the counter message straight away.
            case 12: // '\f'
                lockOnBar = new LockOnBar(TextureBank.damageBarTexture, 0, 0, 32, 32, 250, 50, 0, 0, 0, 64);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                Figure figure;
                (figure = new Figure(Layout.loadResource("/res/skybox.mbac"))).setTexture(TextureBank.skyTexture);
                skybox = new FigureNode(figure);
                lastAliveCount = Stage.aliveCount;
                // When the player is not on playerSide, each Creature is updated once with a 1 ms
                // step and then disabled; tick enables them again when the briefing ends.
                if(!playerSide)
                {
                    for(int l = 0; l < actors.length; l++)
                        if(actors[l] instanceof Creature)
                        {
                            actors[l].update(1L, true);
                            ((Creature)actors[l]).disabled = true;
                        }

                }
                loadStage++;
                break;

            // Step 13: starts game music only when the music setting is on.
            case 13: // '\r'
                if(SaveData.musicOn)
                {
                    music = new MidiPlayer();
                    music.play("/res/music_game.mid");
                }
                loadStage++;
                break;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
        // Finishing the load sets loaded, starts both frame times at now so the first delta is
        // small, returns loadStage to 0, and sets frameCounter to 10 so the first tick is a
        // tickReady one.
        if(loadStage == 14)
        {
            System.gc();
            loaded = true;
            lastFrameTime = previousFrameTime = System.currentTimeMillis();
            loadStage = 0;
            frameCounter = 10;
        }
    }

    /**
     * True from the end of the last loading step until onExit.
     */
    public final boolean isReady()
    {
        return loaded;
    }

    /**
     * One frame. It times the frame, then handles the first matching phase (paused, briefing, end
     * screen or live play) and returns. Only live play moves the player, counts totalTime and
     * checks for the end of the mission.
     */
    public final void tick(int keys)
    {
        if(!loaded)
            return;
        previousFrameTime = lastFrameTime;
        lastFrameTime = System.currentTimeMillis();
        // While paused, the scene is not redrawn; only the control bars are painted. actionTimer
        // grows by the last frameDelta because frameDelta is not recomputed in this branch.
        if(paused)
        {
            drawControls();
            actionTimer += frameDelta;
            // Resume needs a 0x82000 key bit and exit a 0x44000 bit, each after the 300 ms
            // debounce.
            if((keys & 0x82000) != 0 && actionTimer > 300)
            {
                paused = !paused;
                actionTimer = 0;
                return;
            }
            if((keys & 0x44000) != 0 && actionTimer > 300)
            {
                // Exit sets the parent map screen's state to 41 when returnToMenu is set and to 46
                // otherwise, then switches to it.
                if(returnToMenu)
                    ((PlanetMapScreen)parentScreen).state = 41;
                else
                    ((PlanetMapScreen)parentScreen).state = 46;
                owner.switchScreen(parentScreen);
            }
            return;
        }
        tickReady = false;
        frameCounter++;
        // Loading leaves frameCounter at 10, so the first tick wraps it to 0 and is ready; after
        // that, every tenth tick is ready.
        if(frameCounter >= 10)
        {
            frameCounter = 0;
            tickReady = true;
        }
        // A stall longer than 500 ms, for example 2000 ms, reuses the previous delta, such as 50,
        // so movement does not jump after the gap.
        frameDelta = lastFrameTime - previousFrameTime;
        if(frameDelta > 500L)
            frameDelta = lastFrameDelta;
        lastFrameDelta = frameDelta;
        actionTimer += frameDelta;
        // The scene is drawn with this frame's delta before input is read, so this tick's keys
        // first show in the next frame's drawing.
        renderScene();
        if(briefingShown)
        {
            if((keys & 0x300) != 0 && actionTimer > 300)
            {
                actionTimer = 0;
                try
                {
                    // Play uses a new CameraView with a 10000 view distance against the briefing
                    // camera's 20000; the stage applies it and playerState is switched to it.
                    camera = new CameraView(screenWidth, screenHeight);
                    camera.setFov(576);
                    camera.viewDistance = 10000;
                    camera.setClip(100, 32000);
                    stageLogic.applyCamera(camera);
                    playerState.camera = camera;
                    if(!playerSide)
                    {
                        for(int i = 0; i < actors.length; i++)
                            if(actors[i] instanceof Creature)
                                ((Creature)actors[i]).disabled = false;

                    }
                    hudText.setText(g, SaveData.strings.getString(LangStrings.objectives[modeIndex][stage]), false);
                    briefingShown = false;
                    return;
                }
                catch(Exception exception)
                {
                    return;
                }
            }
            return;
        }
        // elapsedTime runs only while a pickup message or the end screen is up.
        if(pickup >= 0 || missionOver)
            elapsedTime += frameDelta;
        if(messageTimer < 7000)
            messageTimer += frameDelta;
        if(targetHealth > 0.0F)
            hitTimer += frameDelta;
        // Precedence makes this (blinkFrame + 1) & 0xf, so 15 wraps to 0.
        blinkFrame = blinkFrame + 1 & 0xf;
        if(missionOver)
        {
            // End-screen keys wait 3000 ms. The 0x2000 bit returns to the map after a win or with
            // returnToMenu; after a loss without it, this screen is handed back to switchScreen so
            // the same mission runs again.
            if((keys & 0x2000) != 0 && elapsedTime > 3000)
            {
                if(returnToMenu)
                {
                    ((PlanetMapScreen)parentScreen).state = 41;
                    owner.switchScreen(parentScreen);
                } else
                if(missionWon)
                {
                    ((PlanetMapScreen)parentScreen).state = 46;
                    owner.switchScreen(parentScreen);
                } else
                {
                    owner.switchScreen(this);
                }
            }
            // The 0x4000 bit always leaves for the parent screen, with state 41 or 46 as in the
            // pause menu.
            if((keys & 0x4000) != 0 && elapsedTime > 3000)
            {
                if(returnToMenu)
                    ((PlanetMapScreen)parentScreen).state = 41;
                else
                    ((PlanetMapScreen)parentScreen).state = 46;
                owner.switchScreen(parentScreen);
            }
            return;
        }
        // Counted only here, after the briefing, pause and end-screen branches have returned.
        totalTime += frameDelta;
        // With GAME_B held, left and right strafe instead of turning; the 0x4000 and 0x2000 bits
        // strafe on their own.
        if(((keys & GameCanvas.LEFT_PRESSED) != 0) && ((keys & GameCanvas.GAME_B_PRESSED) == 0))
        {
            playerState.turnLeft(frameDelta);
        }
        if(((keys & GameCanvas.RIGHT_PRESSED) != 0) && ((keys & GameCanvas.GAME_B_PRESSED) == 0))
        {
            playerState.turnRight(frameDelta);
        }
        if((keys & GameCanvas.UP_PRESSED) != 0)
        {
            playerState.moveForward(frameDelta);
            stateDirty = true;
        }
        if((keys & GameCanvas.DOWN_PRESSED) != 0)
        {
            playerState.moveBackward(frameDelta);
            stateDirty = true;
        }
        if((keys & 0x4000) != 0 || ((keys & GameCanvas.LEFT_PRESSED) != 0) && ((keys & GameCanvas.GAME_B_PRESSED) != 0))
        {
            playerState.strafeLeft(frameDelta);
            stateDirty = true;
        }
        if((keys & 0x2000) != 0 || ((keys & GameCanvas.RIGHT_PRESSED) != 0) && ((keys & GameCanvas.GAME_B_PRESSED) != 0))
        {
            playerState.strafeRight(frameDelta);
            stateDirty = true;
        }
        // Firing with an empty selected weapon switches instead to the highest slot with ammo;
        // firing resumes on a later tick.
        if((keys & 0x300) != 0)
        {
            if(playerState.getAmmo(selectedWeapon) == 0)
                selectWeapon(true);
            else
                playerState.fire(selectedWeapon, frameDelta);
        }
        if((keys & 0x8000) != 0 && actionTimer > 300)
        {
            actionTimer = 0;
            selectWeapon(false);
        }
        if((keys & GameCanvas.GAME_D_PRESSED) != 0 && actionTimer > 300)
        {
            actionTimer = 0;
            showMap = !showMap;
        }
        // Pausing returns at once, so weapons, health and win checks are skipped on this tick.
        if((keys & 0xc0000) != 0 && actionTimer > 300)
        {
            paused = !paused;
            actionTimer = 0;
            return;
        }
        // The turn is reset on any tick where no bit of 0x24 is pressed.
        if((keys & 0x24) == 0)
        {
            playerState.resetTurn();
        }
        updateWeapons();
        if(tickReady)
            stageLogic.countAlive();

        // A drop in health since the last tick starts the hit reaction. Otherwise, with vibration
        // on, vibrate(0) is called, which in MIDP stops any running vibration.
        if(playerState.getHealth() < lastHealth)
            hit = true;
        else
        if(SaveData.vibrateOn)
            ((RAMIDlet)owner.midlet).display.vibrate(0);
        lastHealth = playerState.getHealth();
        // While hit, bounce runs each tick and its return value keeps hit set; each such tick also
        // starts a 110 ms vibration again.
        if(hit)
        {
            hit = playerState.bounce(frameDelta);
            if(SaveData.vibrateOn)
                ((RAMIDlet)owner.midlet).display.vibrate(110);
        }
        // Any movement key this tick leads to one wobble call, which feeds the gun and ammo text
        // offset in drawHud.
        if(stateDirty)
        {
            playerState.wobble();
            stateDirty = false;
        }
        if(tickReady)
        {
            // Win and loss are checked only on tickReady ticks and only once, since missionOver
            // blocks repeats. Loss is tested first, so a tick where both hold counts as a loss.
            if((stageLogic.isFailed() || playerState.isDead()) && !missionOver)
            {
                hudText.setText(g, SaveData.strings.getString(111), false);
                missionOver = true;
                missionWon = false;
                elapsedTime = 0;
                playerState.setAlive(false);
                return;
            }
            if(stageLogic.isAccomplished() && !missionOver)
            {
                // Example: target 300000 ms, play 240000 ms, so timeLeft is 60000; base 1000 with
                // multiplier 1.5 gives 1500; with bonus 0 the score is 1500 + 60 = 1560. A
                // multiplier below 1 still scales the base by 1.
                int timeLeft = Math.max(Stage.targetTimes[stage][modeIndex] - totalTime, 0);
                int basePoints = (int)((float)Stage.basePoints[stage][modeIndex] * Math.max(difficultyMultiplier, 1.0F));
                score = basePoints + timeLeft / 1000 + bonus;
                hudText.setText(g, new StringBuffer().append(SaveData.strings.getString(110).toUpperCase()).append("\n\n").append(SaveData.strings.getString(121).toUpperCase()).append("\n").append(SaveData.strings.getString(41).toUpperCase()).append("\n").append(SaveData.strings.getString(68).toUpperCase()).append("\n").append("\n").append(SaveData.strings.getString(122).toUpperCase()).append("\n").append(SaveData.strings.getString(126).toUpperCase()).append("\n").append(SaveData.strings.getString(125).toUpperCase()).append("\n").append(bonus != 0 ? new StringBuffer().append("SOS-").append(SaveData.strings.getString(36).toUpperCase()).append("\n").toString() : "").append("--------------\n").append(SaveData.strings.getString(69).toUpperCase()).toString(), false);
                // The values line up with the labels above, line by line: base points, difficulty
                // as a percent (150% for 1.5), scaled points, target time, time used, time bonus
                // in whole seconds, the bonus line when non-zero, and the total.
                resultText.setText(g, new StringBuffer().append("\n\n").append(Stage.basePoints[stage][modeIndex]).append("\n").append((int)(100F * difficultyMultiplier)).append("%").append("\n").append("+ ").append(basePoints).append("\n").append("\n").append(TimeFormatter.format(Stage.targetTimes[stage][modeIndex])).append("\n").append(TimeFormatter.format(totalTime)).append("\n").append("+ ").append(timeLeft == 0 ? "0" : new StringBuffer().append("").append(timeLeft / 1000).toString()).append("\n").append(bonus != 0 ? new StringBuffer().append("+ ").append(bonus).append("\n").toString() : "").append("-------\n").append("= ").append(score).toString(), false);
                missionOver = true;
                missionWon = true;
                elapsedTime = 0;
                playerState.setAlive(false);
            }
        }
    }

    /**
     * Draws one frame: background clear, camera or simulation step, skybox, stage, actors,
     * projectiles, hit effect and lock-on bar inside one Graphics3D bind, then the 2D overlay for
     * the current phase.
     */
    private void renderScene()
    {
        try {
            g.setColor(clearColor);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // During the briefing the stage moves the camera; in play the player and the stage
            // advance instead.
            if(briefingShown)
            {
                stageLogic.moveCamera(camera, frameDelta);
                camera.update(frameDelta);
            } else
            {
                playerState.updateAll(frameDelta);
                stageLogic.update(frameDelta);
            }
            g3d.bind(g);
            // The skybox is flushed first, so everything drawn after it lands on top.
            skybox.render(camera, g3d, effect);
            g3d.flush();
            stageLogic.render(camera, g3d, effect, frameDelta);
            if(actors != null)
            {
                for(int i = 0; i < actors.length; i++)
                {
                    // Each actor updates and draws in the same pass, with tickReady passed
                    // through.
                    actors[i].update(frameDelta, tickReady);
                    actors[i].renderScene(camera, g3d, effect);
                }

            }
            weapons[0].render(camera, g3d, effect);
            weapons[0].update(frameDelta);
            ((SparkEffect2)weapons[11]).spawner.notifyTick(frameDelta);
            ((SparkEffect2)weapons[11]).spawner.listener.render(camera, g3d, effect);
            playerState.renderHitEffect(frameDelta, selectedWeapon, camera, g3d, effect);
            // The lock-on bar is drawn only while a target with health above zero is tracked.
            if(targetHealth > 0.0F && targetIndex >= 0)
            {
                lockOnBar.update(frameDelta);
                lockOnBar.render(camera, g3d, effect);
            }
            g3d.flush();
            g3d.release(g);
        } catch (Exception ex) {
            g3d.release(g);
            ex.printStackTrace();
        }
        // Briefing overlay: black bars top and bottom, the play button at bottom centre (anchor
        // 36, BOTTOM|LEFT) and the briefing text.
        if(briefingShown)
        {
            g.setColor(0);
            g.fillRect(0, screenHeight - 25, screenWidth, 25);
            g.fillRect(0, 0, screenWidth, 25);
            g.drawImage(playButtonImage, screenWidth / 2 - 7, screenHeight - 7, 36);
            hudText.draw(g, (int)frameDelta);
            return;
        }
        if(missionOver)
        {
            g.setColor(0);
            g.fillRect(0, screenHeight - 25, screenWidth, 25);
            // A win shows the labels and values columns with a play button. A loss shows two
            // cracks, the message, exit at bottom left and play at bottom right.
            if(missionWon)
            {
                hudText.draw(g, (int)frameDelta);
                resultText.draw(g, (int)frameDelta);
                g.drawImage(playButtonImage, screenWidth - 5, screenHeight - 7, 40);
            } else
            {
                g.drawImage(crackImages[0], screenWidth / 2 + 20, screenHeight / 2 - 20, 3);
                g.drawImage(crackImages[1], screenWidth / 2 - 20, screenHeight / 2 + 30, 3);
                hudText.draw(g, (int)frameDelta);
                g.drawImage(exitButtonImage, 5, screenHeight - 7, 36);
                g.drawImage(playButtonImage, screenWidth - 5, screenHeight - 7, 40);
            }
        } else
        {
            drawHud();
            drawRadar();
            drawLockOn();
        }
        // Runs in the end-screen and live phases; the briefing returns before it.
        drawMessages();
    }

    /**
     * Sets up the mission. Call it before onEnter, since steps 0 to 2 read these values.
     * hardModeCode 0 or 1 sets hardMode, and any other value clears it.
     */
    public final void configure(int stage, boolean playerSide, float difficultyMultiplier, boolean flagA, boolean returnToMenu, int bonus, byte hardModeCode)
    {
        this.stage = stage;
        this.playerSide = playerSide;
        this.difficultyMultiplier = difficultyMultiplier;
        this.flagA = flagA;
        this.returnToMenu = returnToMenu;
        this.bonus = bonus;
        hardMode = hardModeCode == 0 || hardModeCode == 1;
        modeIndex = playerSide ? 0 : 1;
    }

    /**
     * With autoSelect, scans slots 3 down to 0 for one that is owned and has ammo, and keeps the
     * current slot if none qualifies. Otherwise it cycles forward: with slots 0 and 2 owned and 0
     * selected, it skips 1 and picks 2; with only 0 owned, the fourth try wraps back to 0; with
     * none owned, the count passes 4 and nothing changes.
     */
    private void selectWeapon(boolean autoSelect)
    {
        if(autoSelect)
        {
            for(int i = 3; i >= 0; i--)
                if(playerState.hasWeapon(i) && playerState.getAmmo(i) > 0)
                {
                    selectedWeapon = i;
                    break;
                }

            return;
        }
        int newSelected = selectedWeapon;
        int count = 0;
        do
        {
            count++;
            newSelected++;
            if(newSelected >= 4)
                newSelected = 0;
        } while(!playerState.hasWeapon(newSelected) && count <= 4);
        if(count <= 4)
            selectedWeapon = newSelected;
    }

    /**
     * Handles a pickup from playerState: it records the code and adds a line to the message log.
     * Codes map to bonuses 4→25, 5→50, 6→30, 7→20 and 8→5; other codes show no bonus.
     */
    private void updateWeapons()
    {
        int target;
        if((target = playerState.collectPickup()) >= 0)
        {
            pickup = target;
            int bonusValue;
            if((bonusValue = pickup != 4 ? pickup != 5 ? pickup != 6 ? pickup != 7 ? pickup != 8 ? -1 : 5 : 20 : 30 : 50 : 25) != -1)
                bonusText = new StringBuffer().append(" +").append(bonusValue).toString();
            else
                bonusText = "";
            // The first pickup since the log was cleared starts it; later ones add a line, so
            // quick pickups show together.
            if(messageLog == "")
                messageLog = new StringBuffer().append(SaveData.strings.getString(LangStrings.pickupNames[pickup])).append(bonusText).toString();
            else
                messageLog = new StringBuffer().append(messageLog).append("\n").append(SaveData.strings.getString(LangStrings.pickupNames[pickup])).append(bonusText).toString();
            hudText.setText(g, messageLog, false);
            // When ownership of a weapon slot differs from weaponSeen, the slot is newly owned, so
            // it is selected and marked seen.
            if(target < 4 && playerState.hasWeapon(target) != weaponSeen[target])
            {
                selectedWeapon = target;
                weaponSeen[target] = true;
            }
            // Each pickup restarts the 3 s message lifetime.
            elapsedTime = 0;
        }
    }

    /**
     * Plots each active actor on a circular radar centred at radarLayout[0], screenHeight -
     * radarLayout[1], relative to the camera. FigureEntity actors are left off when the player is
     * not on playerSide.
     */
    private void drawRadar()
    {
        if(actors == null)
            return;
        for(int i = 0; i < actors.length; i++)
            if(actors[i].isActive() && (playerSide || !(actors[i] instanceof FigureEntity)))
            {
                tempPosition = actors[i].getPosition(tempPosition);
                radarVector.set((int)tempPosition.x, (int)tempPosition.y, (int)tempPosition.z);
                // The camera transform is rebuilt for each actor, then the actor's position is
                // taken into camera space.
                cameraSpace.fromAffine(camera.viewTrans);
                tempPosition = cameraSpace.transformPointAbsolute(tempPosition);
                radarVector.x = (int)tempPosition.x;
                radarVector.z = (int)tempPosition.z;
                // Shifting by 9 divides by 512, so an actor 5120 units away along x lands 10
                // pixels from the centre.
                radarVector.x >>= 9;
                radarVector.z >>= 9;
                byte hostile = 1;
                // Marker actors use the blue images and can blink yellow; all others are red.
                if(actors[i] instanceof Marker)
                    hostile = 0;
                // Beyond the radius, the direction is normalised with unit() to the library's
                // fixed-point length of 4096 and divided by radarLayout[2]. This gives about
                // 4096/216 = 18 pixels against radius 20, or 4096/276 = 14 against radius 15, so
                // the marker sits just inside the edge.
                if(Util3D.sqrt(radarVector.x * radarVector.x + radarVector.z * radarVector.z) > radarLayout[3])
                {
                    radarVector.set(radarVector.x, 0, -radarVector.z);
                    radarVector.unit();
                    radarVector.x /= radarLayout[2];
                    radarVector.z /= radarLayout[2];
                    if(hostile != 0)
                    {
                        g.drawImage(enemyMarkerRed, radarLayout[0] + radarVector.x, screenHeight - radarLayout[1] + radarVector.z, 0);
                    } else
                    {
                        g.drawImage(enemyMarkerBlue, radarLayout[0] + radarVector.x, screenHeight - radarLayout[1] + radarVector.z, 0);
                        // A recently hit marker gets a yellow overlay on blink frames divisible by
                        // 3.
                        if(actors[i].isRecentlyHit() && blinkFrame % 3 == 0)
                            g.drawImage(enemyMarkerYellow, radarLayout[0] + radarVector.x, screenHeight - radarLayout[1] + radarVector.z, 0);
                    }
                } else
                if(hostile != 0)
                    g.drawImage(pointMarkerRed, radarLayout[0] + radarVector.x, screenHeight - radarLayout[1] - radarVector.z, 3);
                else
                {
                    g.drawImage(pointMarkerBlue, radarLayout[0] + radarVector.x, screenHeight - radarLayout[1] - radarVector.z, 3);
                    if(actors[i].isRecentlyHit() && blinkFrame % 3 == 0)
                        g.drawImage(pointMarkerYellow, radarLayout[0] + radarVector.x, screenHeight - radarLayout[1] - radarVector.z, 3);
                }
            }

    }

    /**
     * Draws the gun, the damage border, the health disc, the ammo text, the kill counter refresh,
     * the health frame image and the crosshair.
     */
    private void drawHud()
    {
        if(selectedWeapon >= 0)
            g.drawImage(gunImages[selectedWeapon], screenWidth, screenHeight + 3 + playerState.getWobbleOffset(), 40);
        // A red border shows while hit is set or while health is 10 or less.
        if(hit || playerState.getHealth() <= 10)
        {
            g.setColor(0xff, 0, 0);
            g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
        }
        float fraction = 0.0F;
        g.setColor(0);
        // A black full disc under a coloured arc of 3.6 degrees per health point from -90 degrees:
        // health 50 gives 180 degrees in yellow, red below 33 and green from 66.
        g.fillArc(healthArc[0], screenHeight - healthArc[1], healthArc[2], healthArc[2], 0, 360);
        if(playerState.getHealth() < 33)
            g.setColor(255, 0, 0);
        else
        if(playerState.getHealth() < 66)
            g.setColor(255, 255, 0);
        else
            g.setColor(0, 255, 0);
        g.fillArc(healthArc[0], screenHeight - healthArc[1], healthArc[2], healthArc[2], -90, (int)(3.6F * (float)playerState.getHealth()));
        if(playerState.getAmmo(selectedWeapon) == 0)
            g.setColor(0xff, 0, 0);
        else
            g.setColor(0, 255, 0);
        g.drawString(playerState.formatAmmo(selectedWeapon), ammoTextPositions[selectedWeapon][0], ammoTextPositions[selectedWeapon][1] + playerState.getWobbleOffset(), 0);
        // A change in the alive count rewrites hudText as a killed-of-total counter and restarts
        // messageTimer, so it blinks for 7 s.
        if(Stage.aliveCount != lastAliveCount)
        {
            hudText.setText(g, new StringBuffer().append(SaveData.strings.getString(LangStrings.counterLabels[modeIndex])).append(": ").append(Stage.targetCount - Stage.aliveCount).append(" / ").append(Stage.targetCount).toString(), false);
            messageTimer = 0;
            lastAliveCount = Stage.aliveCount;
        }

        g.drawImage(healthMapImage, 0, screenHeight, 36);
        g.drawImage(crosshairImage, (screenWidth >> 1) - 2, (screenHeight >> 1) + 3, 3);
    }

    /**
     * Draws the edge warning, the current message blinking for 7 s, and pickup messages for 3 s,
     * then clears the pickup state.
     */
    private void drawMessages()
    {
        if(playerState.isAtEdge())
        {
            warningText.draw(g, (int)frameDelta);
        }
        if(messageTimer < 7000)
        {
            g.setColor(-7168);
            // The message is hidden for the first 200 ms of each second: at 1150 ms the remainder
            // is 150 and it is hidden, at 1500 ms it shows.
            if(messageTimer % 1000 > 200)
                hudText.draw(g, (int)frameDelta);
        } else
        {
            messageTimer = 7000;
        }
        if(pickup >= 0)
        {
            if(elapsedTime <= 3000)
            {
                hudText.draw(g, (int)frameDelta);
                // Pickup codes 5 to 8 highlight the ammo count in yellow when they match the
                // selected slot plus 5.
                if(pickup >= 5 && pickup <= 8 && pickup == selectedWeapon + 5)
                {
                    g.setColor(255, 255, 0);
                    g.drawString(playerState.formatAmmo(selectedWeapon), ammoTextPositions[selectedWeapon][0], ammoTextPositions[selectedWeapon][1] + playerState.getWobbleOffset(), 0);
                }
            } else
            {
                elapsedTime = 0;
                pickup = -1;
                messageLog = "";
            }
        }
    }

    /**
     * Tracks the last actor hit by the selected weapon and feeds its health fraction and position
     * to the lock-on bar for 3 s after each hit.
     */
    private void drawLockOn()
    {
        if(actors == null)
            return;
        if(hitTimer <= 3000)
        {
            int hitIndex;
            if((hitIndex = playerState.getHitIndex(selectedWeapon)) >= 0)
            {
                targetIndex = hitIndex;
                hitTimer = 0;
                // Example: 30 of 120 hit points gives a level of 0.25.
                targetHealth = (float)actors[hitIndex].getHp() / (float)actors[hitIndex].getMaxHp();
            }
            if(targetIndex >= 0)
            {
                tempPosition = actors[targetIndex].getPosition(tempPosition);
                // The bar is placed barHeight above the target's position, which is read again
                // each frame so it follows movement.
                lockOnBar.setPosition((int)tempPosition.x, (int)tempPosition.y + actors[targetIndex].barHeight, (int)tempPosition.z);
            }
        } else
        {
            // After 3000 ms without a new hit, the target is dropped and the bar is hidden by a
            // zero level.
            hitTimer = 0;
            targetHealth = 0.0F;
            targetIndex = -1;
        }
        lockOnBar.setLevel(targetHealth);
    }

    /**
     * Pause overlay: the same black bars as the briefing, with exit at bottom left and play at
     * bottom right, drawn over the last rendered frame.
     */
    private void drawControls()
    {
        g.setColor(0);
        g.fillRect(0, screenHeight - 25, screenWidth, 25);
        g.fillRect(0, 0, screenWidth, 25);
        g.drawImage(exitButtonImage, 5, screenHeight - 7, 36);
        g.drawImage(playButtonImage, screenWidth - 5, screenHeight - 7, 40);
    }

}
