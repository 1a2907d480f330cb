/*
 * Runs the menu and online planet-map front end. tick is called once per frame: it measures the
 * frame time, then either spins the planet behind the menu scenes or polls the network client and
 * dispatches on state to the handler for login, waiting, sector browsing, the sector panel,
 * statistics or ranking. onEnter loads the 3D models and builds twenty-two Controller scenes.
 * Their Task callbacks mostly change state, the cursor fields and the active scene index, and the
 * per-frame handlers read those same fields. Choosing a sector or a building builds a GameScreen
 * and sets screenPending, and tick hands control to it once no reply is pending. onEnter must run
 * before tick and reads the finished game's score back; onExit releases what onEnter built.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class PlanetMapScreen extends GameState {

	/**
	 * S_AUTH_ENTER and S_BUSY are the only states numbered below S_PLANET_MODE, and tick relies on
	 * that order to decide when a fresh map snapshot may start planet mode.
	 */
	private static final int S_AUTH_ENTER = 30;
	private static final int S_BUSY = 31;
	private static final int S_PLANET_MODE = 40;
	private static final int S_PLANET_STILL = 41;
	private static final int S_WORLD_ENTER = 42;
	private static final int S_STATISTICS = 43;
	private static final int S_RANKING = 44;
	private static final int S_MENU = 45;
	private static final int S_WORLD_EXIT = 46;

	/**
	 * MSG_LOGIN or MSG_REGISTER means a request was sent and an error reply should reopen its
	 * dialog. The same value times eight (16 for login, 8 for register) means the dialog is open
	 * and update waits for it.
	 */
	private static final int MSG_NONE = 0;
	private static final int MSG_REGISTER = 1;
	private static final int MSG_LOGIN = 2;

	/**
	 * These are the camera angles of sector 0 (column 0, row 0). The other sectors step 512 away
	 * from them, wrapped into the 0 to 4095 range of sectorPositions.
	 */
	private static final int POS_X_BASE = 768;
	private static final int POS_Y_BASE = 2304;

	private Engine game;
	public GameState currentScreen;
	private Graphics graphics;
	private Graphics3D graphics3D;
	private int width;
	private int height;
	public boolean running;
	private ScreenManager sceneController;
	public MessageBox messageBox;
	public MIDlet midlet;
	public Canvas canvas;
	public Font font;
	public byte selectedBuilding;
	/**
	 * Holds one of the S_ constants. The handlers and the menu Task callbacks write it, and tick
	 * reads it each frame to pick the handler.
	 */
	public int state;
	public int messageState;
	public RobotClient playerData;
	private Effect3D effect;
	private Figure[] planetFigures;
	private Texture[] textures;
	private Node3D[] sprites3D;
	private Camera camera;
	/**
	 * tick turns these timestamps into frameDelta, the milliseconds since the previous tick.
	 * frameDelta drives the countdown, blink, transition and menu-spin timers.
	 */
	private long lastFrameTime;
	private long previousFrameTime;
	private long frameDelta;
	public long timer;
	/**
	 * Holds one pair of camera X/Y angles per sector. X sits at index 2*(column + 4*row) and Y at
	 * the next index. Built in onEnter.
	 */
	public int[] sectorPositions;
	/**
	 * This is the cursor over 4 columns by 8 rows. column + 4*row is the 0-based sector index, and
	 * one more is the id sent to playerData.
	 */
	public int currentColumn;
	public int currentRow;
	/**
	 * Runs from 0 to 1 while transitioning and moves the camera from fromX/fromY to
	 * targetX/targetY. It grows by frameDelta/512 each frame, so a move lasts about 512 ms.
	 */
	public float transitionProgress;
	public boolean transitioning;
	public int fromX;
	public int fromY;
	public int targetX;
	public int targetY;
	/**
	 * Milliseconds left before moveSelection reads keys again. It is reset to 1000 each time
	 * planet mode is entered.
	 */
	public int countdown;
	/**
	 * Counts down 3000 ms between flips of blinkOn, which is copied into the sector map's
	 * leftSelected.
	 */
	public int blinkTimer;
	public boolean blinkOn;
	/**
	 * Raw bytes of the planet bitmap. They are kept after loading so updateTextures can rewrite
	 * the sector cells and build a new Texture from them.
	 */
	private byte[] textureData;
	private Controller menuScene;
	private Font2 hudText;
	private QuestionScreen sectorMap;
	private RobotStatusPanel sectorSelector;
	/**
	 * Ten rows shared by the roster panel and playerData.setPoints. The ranking shown is whatever
	 * setPoints last wrote into them.
	 */
	private MenuItem[] scoreRows;
	private Font2 infoText;
	/**
	 * Set once a GameScreen has been built for a sector or a building. tick switches to that
	 * screen when playerData is no longer awaiting a reply.
	 */
	private boolean screenPending;
	private MidiPlayer music;
	/**
	 * Set by the main menu's exit entry. tick checks it right after clearing the frame and calls
	 * game.exit.
	 */
	private boolean exiting;
	/**
	 * Spin angle of the planet behind the menu, advanced by tick while in S_MENU.
	 */
	private int rotation;

	/**
	 * Only stores the collaborators and sets defaults; models, scenes and music are created in
	 * onEnter. The starting target angles equal sector 0's pair in sectorPositions, so the camera
	 * starts on column 0, row 0.
	 */
	public PlanetMapScreen(Engine engine, Graphics3D g3d, Graphics g2d, int w, int h) {
		game = engine;
		graphics3D = g3d;
		currentScreen = null;
		graphics = g2d;
		width = w;
		height = h;
		sceneController = null;
		System.currentTimeMillis();
		state = S_MENU;
		messageState = MSG_NONE;
		messageBox = null;
		midlet = null;
		canvas = null;
		font = null;
		selectedBuilding = 0;
		timer = 0;
		sectorPositions = null;
		textureData = null;
		countdown = 1000;
		blinkTimer = 3000;
		blinkOn = false;
		currentColumn = 0;
		currentRow = 0;
		exiting = false;
		hudText = null;
		menuScene = null;
		sectorMap = null;
		sectorSelector = null;
		infoText = null;
		targetX = POS_X_BASE;
		targetY = POS_Y_BASE;
		screenPending = false;
		scoreRows = null;
		music = null;
		rotation = 0;
	}

	/**
	 * Must be called before onEnter, which passes midlet and canvas to the new MessageBox.
	 */
	public final void attach(MIDlet midlet, Canvas canvas) {
		this.midlet = midlet;
		this.canvas = canvas;
	}

	/**
	 * Rebuilds the planet texture from current ownership data and puts it on planet figures 0 and
	 * 1. The previous copy is disposed only after both figures have moved to the new one. Requires
	 * loadModels to have run, since it uses textures, textureData and planetFigures.
	 */
	public final void updateTextures() {
		// textures[0] stays on the selection figures; textures[1] is the planet's recoloured copy
		if (textures.length == 1) {
			textures = new Texture[] {textures[0], null};
		}
		// Kept so it can be disposed after the figures no longer use it.
		Texture previous = textures[1];
		// recolour the 32 sector cells of the planet texture by ownership
		for (int i = 0; i < 32; i++) {
			// Sector i's three bytes start at 1074 + 3*i, so sector 0 uses 1074 to 1076 and sector
			// 31 uses 1167 to 1169. They are copied from one of three source triples picked by
			// which side leads; a tie, including 0 to 0, keeps the triple at 1196.
			int c = 1196;
			// Blue ahead selects the triple at 1199, and red ahead the one at 1193.
			if (playerData.getBluePoints(i) > playerData.getRedPoints(i)) {
				c = 1199;
			} else if (playerData.getBluePoints(i) < playerData.getRedPoints(i)) {
				c = 1193;
			}
			// In a marked sector only the first byte comes from offset 1192; the other two still
			// follow the ownership choice.
			if (playerData.isMarked(i)) {
				textureData[1074 + (i * 3)] = textureData[1192];
			} else {
				textureData[1074 + (i * 3)] = textureData[c];
			}
			textureData[1075 + (i * 3)] = textureData[c + 1];
			textureData[1076 + (i * 3)] = textureData[c + 2];
		}
		// The texture is built from the whole edited buffer, and every call rewrites all 32 cells
		// from the latest points, so no colour from an earlier state survives.
		textures[1] = new Texture(textureData, true);
		planetFigures[0].setTexture(textures[1]);
		planetFigures[1].setTexture(textures[1]);
		if (previous != null) {
			previous.dispose();
		}
	}

	/**
	 * Prepares a network game in a sector and sends the 1-based sector id to playerData; for
	 * example, column 1, row 2 is sector 9 and is sent as id 10. It then builds and configures a
	 * GameScreen and sets screenPending, so tick performs the switch.
	 */
	public final void enterSector(int sector, int levelIndex) {
		playerData.sendMove((byte) (1 + sector));
		playerData.deselect((byte) (1 + sector));
		playerData.resetTimer();
		// attack stays true unless the player's side already leads the sector: team 2 with more
		// blue points, or team 1 with more red points. Ties and other team values keep it true.
		boolean attack = true;
		if (playerData.team == 2) {
			if (playerData.getBluePoints(sector) > playerData.getRedPoints(sector)) {
				attack = false;
			}
		}
		if (playerData.team == 1) {
			if (playerData.getBluePoints(sector) < playerData.getRedPoints(sector)) {
				attack = false;
			}
		}
		// The listed sector indices set lv and fall through to default's break. Every other sector
		// leaves lv false.
		boolean lv = false;
		switch (sector) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 12:
		case 13:
		case 16:
		case 24:
		case 28:
		case 29:
			lv = true;
		default:
			break;
		}
		currentScreen = new GameScreen(game, graphics3D, graphics, graphics
				.getClipWidth(), graphics.getClipHeight(), this);
		// Only a marked sector passes playerData.sosBonus; otherwise the bonus argument is 0. Both
		// calls take the ratio from computeRatio for this sector.
		if (playerData.isMarked(sector)) {
			((GameScreen) currentScreen).configure(levelIndex, attack, playerData
					.computeRatio(sector), lv, true, playerData.sosBonus,
					playerData.team);
		} else {
			((GameScreen) currentScreen).configure(levelIndex, attack, playerData
					.computeRatio(sector), lv, true, 0, playerData.team);
		}
		// Blanks the frame so the last menu image does not stay visible while tick waits to
		// switch.
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, width, height);
		screenPending = true;
	}

	/**
	 * Builds everything this screen needs each time it becomes active, including after a
	 * GameScreen returns. That screen's score is read first because currentScreen is cleared right
	 * after.
	 */
	public final void onEnter() {
		exiting = false;
		int earnedScore = 0;
		if (currentScreen != null) {
			earnedScore = ((GameScreen) currentScreen).score;
		}
		if (currentScreen != null) {
			currentScreen = null;
		}
		// Music starts here only when the saved setting is on. The options toggles start or stop
		// it later.
		if (SaveData.musicOn) {
			music = new MidiPlayer();
			music.play("/res/music_menu.mid");
		}
		SaveData.inMenu = true;
		lastFrameTime = System.currentTimeMillis();
		countdown = 1000;
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font);
		screenPending = false;
		// Rows start empty and are filled later by playerData.setPoints for the roster panel.
		scoreRows = new MenuItem[10];
		for (int i = 0; i < scoreRows.length; i++) {
			scoreRows[i] = new MenuItem();
		}
		// These snapshots set each option toggle's first label and its own toggled field. From
		// then on each toggle tracks the setting by itself.
		final boolean musicEnabled = SaveData.musicOn;
		final boolean vibrateEnabled = SaveData.vibrateOn;
		hudText = new Font2(Layout.scaleX(77), Layout.scaleY(23), width - 3);
		hudText.lineSpacing = 3;
		hudText.backgroundColor = -13484981;
		hudText.setTextColor(-11971742);
		hudText.textEffect = 1;
		// Models must be loaded before any frame renders, because tick, drawPlanets and the camera
		// setup all use them.
		loadModels();
		// The scenes are filled below and registered at the end in a fixed order. MenuAction
		// targets, selectScreen calls and currentIndex checks all use the index each scene gets
		// from that order.
		sceneController = new ScreenManager();
		Controller connectScene = new Controller();
		Controller sideScene = new Controller();
		Controller changeSideScene = new Controller();
		Controller sectorScene = new Controller();
		Controller sectorInfoScene = new Controller();
		Controller toolbarScene = new Controller();
		Controller returnScene = new Controller();
		Controller mapScene = new Controller();
		Controller mainMenuScene = new Controller();
		Controller helpScene = new Controller();
		Controller optionsScene = new Controller();
		Controller buildingScene = new Controller();
		Controller creditsScene = new Controller();
		Controller emptyScene = new Controller();
		Controller sectorRulesScene = new Controller();
		Controller missionsScene = new Controller();
		Controller controlsScene = new Controller();
		Controller statisticsScene = new Controller();
		Controller rosterScene = new Controller();
		Controller languageScene = new Controller();
		Controller requestScene = new Controller();
		Controller gameScene = new Controller();
		messageBox = new MessageBox(midlet, canvas);
		Menu menu;
		(menu = new Menu(graphics, 0, 0, width, height,
				SaveData.strings, 2)).addChild(new Ammo(SaveData.strings, 33,
				graphics, new MenuAction(sceneController, 0)));
		// menuScene wraps a one-entry menu whose action is a MenuAction for scene 0. tick paints
		// it while playerData is awaiting a reply.
		menuScene = new Controller();
		menuScene.append(menu);
		menuScene.reset();
		// Back from the connect scene goes to the main menu (scene 8) and sets S_MENU, so tick
		// resumes the spinning-planet view.
		connectScene.append(new AnimatedSprite(graphics, "/sprite_back.png", 0,
				height - 7, (short) 0, new Task() {
					public final void run() {
						state = S_MENU;
						sceneController.setNextIndex(8);
					}

					public final boolean isEnabled() {
						return true;
					}
				}, false, 300, 6));
		(menu = new Menu(graphics, 0, 0, width, height, SaveData.strings,
				2)).addChild(new Ammo(SaveData.strings,
						61, graphics, new Task() {
							// mode picks the dialog: 1 is the login prompt from string 61, and 2
							// the register prompt from string 48. Either one sets messageState to
							// its dialog-open value and sets S_AUTH_ENTER, so update waits for the
							// answer.
							public int mode = 1;

							public final void run() {
								switch (mode) {
								case 1:
									messageBox.show(4,
											SaveData.strings.getString(61));
									messageState =
											MSG_LOGIN * 8;
									state = S_AUTH_ENTER;
									sceneController.setNextIndex(0);
									return;
								case 2:
									messageBox.show(1,
											SaveData.strings.getString(48));
									messageState =
											MSG_REGISTER * 8;
									state = S_AUTH_ENTER;
									sceneController.setNextIndex(0);
									break;
								default:
									break;
								}
							}

							public final boolean isEnabled() {
								return true;
							}
						}));
		menu.addChild(new Ammo(SaveData.strings, 48, graphics, new Task() {
			// Same task with mode 2, so this entry opens the register dialog.
			public int mode = 2;

			public final void run() {
				switch (mode) {
				case 1:
					messageBox.show(4,
							SaveData.strings.getString(61));
					messageState = MSG_LOGIN * 8;
					state = S_AUTH_ENTER;
					sceneController.setNextIndex(0);
					return;
				case 2:
					messageBox.show(1,
							SaveData.strings.getString(48));
					messageState = MSG_REGISTER * 8;
					state = S_AUTH_ENTER;
					sceneController.setNextIndex(0);
					break;
				default:
					break;
				}
			}

			public final boolean isEnabled() {
				return true;
			}
		}));
		connectScene.append(menu);
		sideScene.append(new AnimatedSprite(graphics, "/sprite_back.png",
				0, height - 7, (short) 0, new Task() {
					// Back action shared by several scenes and chosen by mode. Mode 0 logs out to
					// the connect scene, 1 waits in S_BUSY, 2 and 4 restart planet view with a
					// fresh session and input delay, and 3 returns to the sector panel. Mode 2
					// also deselects the current sector; this instance uses mode 0.
					public int mode = 0;

					public final void run() {
						switch (mode) {
						case 0:
							state = S_AUTH_ENTER;
							playerData.logout();
							sceneController.selectScreen(0);
							return;
						case 1:
							state = S_BUSY;
							return;
						case 2:
							countdown = 1000;
							playerData.resetSession();
							playerData.deselect((byte) (1
									+ currentColumn
									+ (4
									* currentRow)));
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							return;
						case 3:
							state = S_PLANET_STILL;
							return;
						case 4:
							countdown = 1000;
							playerData.resetSession();
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							break;
						default:
							break;
						}
					}

					public final boolean isEnabled() {
						return true;
					}
				}, false, 300, 6));
		(menu = new Menu(graphics, 0, 0, width, height, SaveData.strings,
				37)).addChild(new Ammo(
						SaveData.strings, 60, graphics, new Task() {
							// mode is the side sent through chooseSide, here 1, and -1 skips the
							// send. Afterwards the info flag is cleared and planet mode restarts
							// with a one-second input delay and rebuilt textures.
							public int mode = 1;

							public final void run() {
								if (mode != -1) {
									playerData.chooseSide((byte) mode);
								}
								playerData.hasInfo = false;
								countdown = 1000;
								playerData.dataReady = false;
								updateTextures();
								state = S_PLANET_MODE;
							}

							public final boolean isEnabled() {
								return true;
							}
						})
				);
		menu.addChild(new Ammo(SaveData.strings, 35, graphics, new Task() {
			// Same handler, sending side 2.
			public int mode = 2;

			public final void run() {
				if (mode != -1) {
					playerData.chooseSide((byte) mode);
				}
				playerData.hasInfo = false;
				countdown = 1000;
				playerData.dataReady = false;
				updateTextures();
				state = S_PLANET_MODE;
			}

			public final boolean isEnabled() {
				return true;
			}
		}));
		sideScene.append(menu);
		changeSideScene.append(new AnimatedSprite(graphics, "/sprite_back.png",
				0, height - 7, (short) 0, new Task() {
					// Mode 0 again: going back from the change-side scene logs out.
					public int mode = 0;

					public final void run() {
						switch (mode) {
						case 0:
							state = S_AUTH_ENTER;
							playerData.logout();
							sceneController.selectScreen(0);
							return;
						case 1:
							state = S_BUSY;
							return;
						case 2:
							countdown = 1000;
							playerData.resetSession();
							playerData.deselect((byte) (1
									+ currentColumn
									+ (4
									* currentRow)));
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							return;
						case 3:
							state = S_PLANET_STILL;
							return;
						case 4:
							countdown = 1000;
							playerData.resetSession();
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							break;
						default:
							break;
						}
					}

					public final boolean isEnabled() {
						return true;
					}
				}, false, 300, 6));
		(menu = new Menu(graphics, 0, 0, width, height, SaveData.strings,
				63)).addChild(new Ammo(
						SaveData.strings, 34, graphics, new Task() {
							// Sends side 0.
							public int mode = 0;

							public final void run() {
								if (mode != -1) {
									playerData.chooseSide((byte) mode);
								}
								playerData.hasInfo = false;
								countdown = 1000;
								playerData.dataReady = false;
								updateTextures();
								state = S_PLANET_MODE;
							}

							public final boolean isEnabled() {
								return true;
							}
						})
				);
		menu.addChild(new Ammo(SaveData.strings, 39, graphics, new Task() {
			// mode -1 skips chooseSide. This entry only clears the info and returns to planet view
			// without changing side.
			public int mode = -1;

			public final void run() {
				if (mode != -1) {
					playerData.chooseSide((byte) mode);
				}
				playerData.hasInfo = false;
				countdown = 1000;
				playerData.dataReady = false;
				updateTextures();
				state = S_PLANET_MODE;
			}

			public final boolean isEnabled() {
				return true;
			}
		}));
		changeSideScene.append(menu);
		// The sector action panel. Its entries act on whatever sector currentColumn and currentRow
		// point at when they run.
		sectorSelector = new RobotStatusPanel(graphics, 0, 0, width, height, SaveData.strings, 67, 51, 41, 44,
				44, playerData);
		sectorScene.append(new AnimatedSprite(graphics, "/sprite_back.png",
				0, height - 7, (short) 0, new Task() {
					// Mode 2: going back from the panel deselects the sector on the server and
					// returns to planet mode.
					public int mode = 2;

					public final void run() {
						switch (mode) {
						case 0:
							state = S_AUTH_ENTER;
							playerData.logout();
							sceneController.selectScreen(0);
							return;
						case 1:
							state = S_BUSY;
							return;
						case 2:
							countdown = 1000;
							playerData.resetSession();
							playerData.deselect((byte) (1
									+ currentColumn
									+ (4
									* currentRow)));
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							return;
						case 3:
							state = S_PLANET_STILL;
							return;
						case 4:
							countdown = 1000;
							playerData.resetSession();
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							break;
						default:
							break;
						}
					}

					public final boolean isEnabled() {
						return true;
					}
				}, false, 300, 6));
		sectorSelector.addChild(new Ammo(SaveData.strings, 42,
				graphics, new Task() {
					// With mode -1 this enters the sector under the cursor at level index
					// (2*column + row) % 8, the same number the map shows as its selection. For
					// example, column 3, row 5 gives 11 % 8 = 3. Modes 0 and 1 instead add 0 or
					// 1000 points and reopen the sector panel.
					public int mode = -1;

					public final void run() {
						switch (mode) {
						case -1:
							enterSector(currentColumn
									+ (4 * currentRow),
									((2 * currentColumn) + currentRow)
									% 8);
							return;
						case 0:
							playerData.addScore(0L);
							sceneController.selectScreen(3);
							state = S_PLANET_STILL;
							return;
						case 1:
							playerData.addScore(1000L);
							sceneController.selectScreen(3);
							state = S_PLANET_STILL;
							break;
						default:
							break;
						}
					}

					public final boolean isEnabled() {
						return true;
					}
				}));
		sectorSelector.addChild(new Ammo(SaveData.strings, 52, graphics,
				new Task() {
					public final void run() {
						playerData.sendReinforcements(
								(byte) (1 + currentColumn + (4 * currentRow)));
					}

					// Disabled unless the player holds at least one reinforcement token.
					public final boolean isEnabled() {
						if (playerData.getReinforcementTokens() > 0) {
							return true;
						}
						return false;
					}
				}));
		sectorSelector.addChild(new Ammo(SaveData.strings, 44, graphics,
				new Task() {
					public final void run() {
						playerData.sendSos(
								(byte) (1 + currentColumn + (4 * currentRow)));
					}

					// Likewise needs at least one SOS token.
					public final boolean isEnabled() {
						if (playerData.getSosTokens() > 0) {
							return true;
						}
						return false;
					}
				}));
		sectorScene.append(sectorSelector);
		sectorInfoScene.append(new AnimatedSprite(graphics, "/sprite_back.png",
				10, height - 20, (short) 0, new Task() {
					// Mode 3: going back only sets S_PLANET_STILL, whose handler reselects the
					// sector panel.
					public int mode = 3;

					public final void run() {
						switch (mode) {
						case 0:
							state = S_AUTH_ENTER;
							playerData.logout();
							sceneController.selectScreen(0);
							return;
						case 1:
							state = S_BUSY;
							return;
						case 2:
							countdown = 1000;
							playerData.resetSession();
							playerData.deselect((byte) (1
									+ currentColumn
									+ (4
									* currentRow)));
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							return;
						case 3:
							state = S_PLANET_STILL;
							return;
						case 4:
							countdown = 1000;
							playerData.resetSession();
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							break;
						default:
							break;
						}
					}

					public final boolean isEnabled() {
						return true;
					}
				}));
		toolbarScene.append(new AnimatedSprite(graphics, "/sprite_back.png",
				Layout.scaleX(10), height - Layout.scaleY(20), (short) 0,
				new Task() {
					// Mode 2, as on the sector panel.
					public int mode = 2;

					public final void run() {
						switch (mode) {
						case 0:
							state = S_AUTH_ENTER;
							playerData.logout();
							sceneController.selectScreen(0);
							return;
						case 1:
							state = S_BUSY;
							return;
						case 2:
							countdown = 1000;
							playerData.resetSession();
							playerData.deselect((byte) (1
									+ currentColumn
									+ (4
									* currentRow)));
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							return;
						case 3:
							state = S_PLANET_STILL;
							return;
						case 4:
							countdown = 1000;
							playerData.resetSession();
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							break;
						default:
							break;
						}
					}

					public final boolean isEnabled() {
						return true;
					}
				}));
		toolbarScene
				.append(new AnimatedSprite(
						graphics,
						"/sprite_back.png",
						Layout.scaleX(205),
						height - Layout.scaleY(20),
						(short) 2,
						new Task() {
							// Opens scene 6 and sets S_RANKING. On its first frame updateRanking
							// switches the display to the roster scene (18).
							public final void run() {
								sceneController.selectScreen(6);
								state = S_RANKING;
							}

							public final boolean isEnabled() {
								return true;
							}
						}));
		returnScene.append(new AnimatedSprite(graphics, "/sprite_back.png",
				Layout.scaleX(10), height - Layout.scaleY(20), (short) 0,
				new Task() {
					// Mode 2 again.
					public int mode = 2;

					public final void run() {
						switch (mode) {
						case 0:
							state = S_AUTH_ENTER;
							playerData.logout();
							sceneController.selectScreen(0);
							return;
						case 1:
							state = S_BUSY;
							return;
						case 2:
							countdown = 1000;
							playerData.resetSession();
							playerData.deselect((byte) (1
									+ currentColumn
									+ (4
									* currentRow)));
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							return;
						case 3:
							state = S_PLANET_STILL;
							return;
						case 4:
							countdown = 1000;
							playerData.resetSession();
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							break;
						default:
							break;
						}
					}

					public final boolean isEnabled() {
						return true;
					}
				}));
		// First ticker text for the sector map. tick replaces it with the server messages when new
		// ones arrive.
		String tickerText = "+++ ROBOT ALLIANCE +++";
		mapScene.append(new AnimatedSprite(graphics, "/sprite_back.png",
				0, height - 7, (short) 0,
				new MenuAction(sceneController, 0), false,
				300, 6));
		// The info button opens the statistics scene (17).
		mapScene.append(new AnimatedSprite(graphics, "/sprite_i.png",
				width - 5, height - 8, (short) 2, new MenuAction(
						sceneController, 17), false, 300, 7));
		sectorMap = new QuestionScreen(graphics, 0, 0, width, height, SaveData.strings,
				51, 65, tickerText, playerData);
		mapScene.append(sectorMap);
		mainMenuScene.append(new Badge(graphics, MenuFrame.galaxy,
				width - MenuFrame.galaxy.getWidth() - 2, Font2.lineHeight << 1));
		(menu = new Menu(graphics, 0, 0, width, height, SaveData.strings,
				0)).addChild(new Ammo(SaveData.strings,
						5, graphics, new Task() {
							// Only raises the flag; tick exits on its next frame right after
							// clearing the screen.
							public final void run() {
								exiting = true;
							}

							public final boolean isEnabled() {
								return true;
							}
						}));
		// The main menu entries lead to help (9), options (10), connect (0) and buildings (11),
		// after the exit entry above.
		menu.addChild(new Ammo(SaveData.strings, 4, graphics,
				new MenuAction(sceneController, 9)));
		menu.addChild(new Ammo(SaveData.strings, 3, graphics,
				new MenuAction(sceneController, 10)));
		menu.addChild(new Ammo(SaveData.strings, 2, graphics,
				new MenuAction(sceneController, 0)));
		menu.addChild(new Ammo(SaveData.strings, 1, graphics,
				new MenuAction(sceneController, 11)));
		mainMenuScene.append(menu);
		helpScene.append(new AnimatedSprite(graphics, "/sprite_back.png",
				0, height - 7, (short) 0, new MenuAction(sceneController,
						8), false, 300,
						6));
		(menu = new Menu(graphics, 0, 0, width, height, SaveData.strings,
				4)).addChild(new Ammo(SaveData.strings, 24, graphics,
						new MenuAction(sceneController, 12)));
		// Help entries open text pages: the first opens scene 12, and these open 14, 15, 16 and
		// 21.
		menu.addChild(new Ammo(SaveData.strings, 20, graphics,
				new MenuAction(sceneController, 14)));
		menu.addChild(new Ammo(SaveData.strings, 30, graphics,
				new MenuAction(sceneController, 15)));
		menu.addChild(new Ammo(SaveData.strings, 22, graphics,
				new MenuAction(sceneController, 16)));
		menu.addChild(new Ammo(SaveData.strings, 28, graphics,
				new MenuAction(sceneController, 21)));
		helpScene.append(menu);
		optionsScene.append(new AnimatedSprite(graphics, "/sprite_back.png", 0,
				height - 7, (short) 0, new MenuAction(sceneController,
						8), false, 300,
						6));
		(menu = new Menu(graphics, 0, 0, width, height, SaveData.strings,
				3)).addChild(new Ammo(SaveData.strings, 15, graphics,
						new MenuAction(sceneController, 19)));
		// Vibration toggle; its label and setting flip together in run.
		menu.addChild(new Ammo(SaveData.strings, 19, vibrateEnabled, graphics,
				new Task() {
					// code is the string id of this entry's label and also picks the setting to
					// flip: 19 for vibration, 18 for music.
					public short code = 19;
					public boolean toggled = vibrateEnabled;

					// Flips the local toggled copy, the item's own toggle and the label suffix
					// together: string 16 when on, 17 when off. Then it flips the saved setting.
					// For music, a player is created and started on enable and stopped and dropped
					// on disable, so playback follows the setting.
					public final void run() {
						if (item instanceof Ammo) {
							toggled = !toggled;
							((Ammo) item).toggle();
							if (toggled) {
								((Ammo) item).setText(SaveData.strings.getString(code) + " "
										+ SaveData.strings.getString(16));
							} else {
								((Ammo) item).setText(SaveData.strings.getString(code) + " "
										+ SaveData.strings.getString(17));
							}
							switch (code) {
							case 19:
								SaveData.vibrateOn = !SaveData.vibrateOn;
								break;
							case 18:
								SaveData.musicOn = !SaveData.musicOn;
								if (SaveData.musicOn) {
									music = new MidiPlayer();
									music.play("/res/music_menu.mid");
								} else {
									MidiPlayer.stop();
									music = null;
								}
								break;
							default:
								break;
							}
						}
					}

					public final boolean isEnabled() {
						return true;
					}
				}));
		// Music toggle, using the same handler with code 18.
		menu.addChild(new Ammo(SaveData.strings, 18, musicEnabled, graphics,
				new Task() {
					public short code = 18;
					public boolean toggled = musicEnabled;

					public final void run() {
						if (item instanceof Ammo) {
							toggled = !toggled;
							((Ammo) item).toggle();
							if (toggled) {
								((Ammo) item).setText(SaveData.strings.getString(code) + " "
										+ SaveData.strings.getString(16));
							} else {
								((Ammo) item).setText(SaveData.strings.getString(code) + " "
										+ SaveData.strings.getString(17));
							}
							switch (code) {
							case 19:
								SaveData.vibrateOn = !SaveData.vibrateOn;
								break;
							case 18:
								SaveData.musicOn = !SaveData.musicOn;
								if (SaveData.musicOn) {
									music = new MidiPlayer();
									music.play("/res/music_menu.mid");
								} else {
									MidiPlayer.stop();
									music = null;
								}
								break;
							default:
								break;
							}
						}
					}

					public final boolean isEnabled() {
						return true;
					}
				}));
		optionsScene.append(menu);
		buildingScene.append(new AnimatedSprite(graphics, "/sprite_back.png",
				0, height - 7, (short) 0, new MenuAction(sceneController,
						8), false, 300, 6));
		// Building list. Each entry starts an offline level for its building number through
		// enterBuilding.
		menu = new Menu(graphics, 0, 0, width, height, SaveData.strings, 1, 68, 69);
		menu.addChild(new Ammo(graphics, "HEADQUARTER", new Task() {
			// Enabled once SaveData.progress reaches this building's number. With progress 3, only
			// DEPOT, RADAR, SPACEPORT and MINE (0 to 3) can be chosen; onEnter raises progress by
			// one after a won level.
			public short building = 7;

			public final void run() {
				enterBuilding(building);
			}

			public final boolean isEnabled() {
				return SaveData.progress >= building;
			}
		}));
		menu.addChild(new Ammo(graphics, "POWER-PLANT", new Task() {
			public short building = 6;

			public final void run() {
				enterBuilding(building);
			}

			public final boolean isEnabled() {
				return SaveData.progress >= building;
			}
		}));
		menu.addChild(new Ammo(graphics, "ROBOT-PLANT", new Task() {
			public short building = 5;

			public final void run() {
				enterBuilding(building);
			}

			public final boolean isEnabled() {
				return SaveData.progress >= building;
			}
		}));
		menu.addChild(new Ammo(graphics, "SCI-LAB", new Task() {
			public short building = 4;

			public final void run() {
				enterBuilding(building);
			}

			public final boolean isEnabled() {
				return SaveData.progress >= building;
			}
		}));
		menu.addChild(new Ammo(graphics, "MINE", new Task() {
			public short building = 3;

			public final void run() {
				enterBuilding(building);
			}

			public final boolean isEnabled() {
				return SaveData.progress >= building;
			}
		}));
		menu.addChild(new Ammo(graphics, "SPACEPORT", new Task() {
			public short building = 2;

			public final void run() {
				enterBuilding(building);
			}

			public final boolean isEnabled() {
				return SaveData.progress >= building;
			}
		}));
		menu.addChild(new Ammo(graphics, "RADAR", new Task() {
			public short building = 1;

			public final void run() {
				enterBuilding(building);
			}

			public final boolean isEnabled() {
				return SaveData.progress >= building;
			}
		}));
		menu.addChild(new Ammo(graphics, "DEPOT", new Task() {
			// Number 0, so this entry is available whenever progress is not negative.
			public short building = 0;

			public final void run() {
				enterBuilding(building);
			}

			public final boolean isEnabled() {
				return SaveData.progress >= building;
			}
		}));
		buildingScene.append(menu);
		creditsScene.append(new AnimatedSprite(graphics, "/sprite_back.png", 0,
				height - 7, (short) 0, new MenuAction(sceneController, 9),
				false, 300, 6));
		creditsScene.append(new TextMenuScreen(graphics, 0, 0, width, height, SaveData.strings, 24,
				25));
		sectorRulesScene.append(new AnimatedSprite(graphics, "/sprite_back.png", 0,
				height - 7, (short) 0, new MenuAction(sceneController, 9),
				false, 300, 6));
		sectorRulesScene.append(new TextMenuScreen(graphics, 0, 0, width, height, SaveData.strings, 20,
				21));
		missionsScene.append(new AnimatedSprite(graphics, "/sprite_back.png", 0,
				height - 7, (short) 0, new MenuAction(sceneController, 9),
				false, 300, 6));
		missionsScene.append(new TextMenuScreen(graphics, 0, 0, width, height, SaveData.strings, 30,
				31));
		controlsScene.append(new AnimatedSprite(graphics, "/sprite_back.png", 0,
				height - 7, (short) 0, new MenuAction(sceneController, 9),
				false, 300, 6));
		controlsScene.append(new TextMenuScreen(graphics, 0, 0, width, height, SaveData.strings, 22,
				23));
		statisticsScene.append(new AnimatedSprite(graphics, "/sprite_back.png",
				0, height - 7, (short) 0, new Task() {
					// Mode 4: going back from statistics restarts planet mode without deselecting
					// a sector.
					public int mode = 4;

					public final void run() {
						switch (mode) {
						case 0:
							state = S_AUTH_ENTER;
							playerData.logout();
							sceneController.selectScreen(0);
							return;
						case 1:
							state = S_BUSY;
							return;
						case 2:
							countdown = 1000;
							playerData.resetSession();
							playerData.deselect((byte) (1
									+ currentColumn
									+ (4
									* currentRow)));
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							return;
						case 3:
							state = S_PLANET_STILL;
							return;
						case 4:
							countdown = 1000;
							playerData.resetSession();
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							break;
						default:
							break;
						}
					}

					public final boolean isEnabled() {
						return true;
					}
				}, false, 300, 6));
		// Forward fills scoreRows from playerData and moves to S_RANKING, so the roster shows
		// current rows. It sits at height - 10 when lines are 8 high and at height - lineHeight +
		// 2 otherwise.
		statisticsScene.append(new AnimatedSprite(graphics, "/sprite_forth.png",
				width - 6, Font2.lineHeight == 8 ? height - Font2.lineHeight - 2
						: height - Font2.lineHeight + 2, (short) 2, new Task() {
					public final void run() {
						playerData.setPoints(scoreRows);
						state = S_RANKING;
					}

					public final boolean isEnabled() {
						return true;
					}
				}, false, 300, 7));
		statisticsScene.append(new SectorGrid(graphics, 0, 0, width, height, SaveData.strings, 58, 68, 50,
				46, 67, 40, 45, 47, 55, 53, 56, playerData));
		// Back from the roster returns to the statistics scene (17), and updateRanking sets
		// S_STATISTICS on the same key.
		rosterScene.append(new AnimatedSprite(graphics, "/sprite_back.png", 0,
				height - 7, (short) 0, new MenuAction(sceneController,
						17), false, 300, 6));
		rosterScene.append(new RosterPanel(graphics, 0, 0, width, height, SaveData.strings, 45, 59,
				68, scoreRows));
		languageScene.append(new AnimatedSprite(graphics, "/sprite_back.png", 0,
				height - 7, (short) 0, new MenuAction(sceneController, 10),
				false, 300, 6));
		(menu = new Menu(graphics, 0, 0, width, height, SaveData.strings, 15))
				.addChild(new Ammo(graphics, "T\u00dcRK\u00c7E", new LanguageAction(
						this, SaveData.strings, 5, sceneController, 10)));
		// The language entries pass numbers from 5 for the first down to 0 for the last. Each one
		// returns to the options scene (10).
		menu.addChild(new Ammo(graphics, "ESPA\u00d1OL", new LanguageAction(
				this, SaveData.strings, 4, sceneController, 10)));
		menu.addChild(new Ammo(graphics, "ITALIANO", new LanguageAction(
				this, SaveData.strings, 3, sceneController, 10)));
		menu.addChild(new Ammo(graphics, "FRAN\u00c7AIS", new LanguageAction(
				this, SaveData.strings, 2, sceneController, 10)));
		menu.addChild(new Ammo(graphics, "ENGLISH", new LanguageAction(
				this, SaveData.strings, 1, sceneController, 10)));
		menu.addChild(new Ammo(graphics, "DEUTSCH", new LanguageAction(
				this, SaveData.strings, 0, sceneController, 10)));
		languageScene.append(menu);
		requestScene.append(new AnimatedSprite(graphics, "/sprite_back.png", 0,
				height - 7, (short) 0, new Task() {
					// Mode 0: going back from the help-request scene logs out.
					public int mode = 0;

					public final void run() {
						switch (mode) {
						case 0:
							state = S_AUTH_ENTER;
							playerData.logout();
							sceneController.selectScreen(0);
							return;
						case 1:
							state = S_BUSY;
							return;
						case 2:
							countdown = 1000;
							playerData.resetSession();
							playerData.deselect((byte) (1
									+ currentColumn
									+ (4
									* currentRow)));
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							return;
						case 3:
							state = S_PLANET_STILL;
							return;
						case 4:
							countdown = 1000;
							playerData.resetSession();
							playerData.dataReady = false;
							updateTextures();
							state = S_PLANET_MODE;
							break;
						default:
							break;
						}
					}

					public final boolean isEnabled() {
						return true;
					}
				}, false, 300, 6));
		(menu = new Menu(graphics, 0, 0, width, height, SaveData.strings,
				2)).addChild(new Ammo(SaveData.strings, 39, graphics,
						new Task() {
							// accept false declines: the request flag is cleared, the refusal is
							// sent through setReady, and planet mode restarts.
							public boolean accept = false;

							public final void run() {
								playerData.hasHelpRequest = false;
								playerData.setReady(accept);
								if (accept) {
									// helpSector is 1-based. For example, 14 gives index 13, so
									// row 3 and column 1. The camera target becomes (256, 3840)
									// from sectorPositions[26] and [27], and the level is (2 + 3)
									// % 8 = 5.
									currentRow = ((playerData.helpSector - 1) / 4);
									currentColumn = ((playerData.helpSector - 1) % 4);
									targetX = sectorPositions[(currentColumn + (4 * currentRow))
											* 2];
									targetY = sectorPositions[((currentColumn + (4 * currentRow))
											* 2) + 1];
									updateTextures();
									playerData.dataReady = false;
									enterSector(
											playerData.helpSector - 1,
											((2 * currentColumn) + currentRow)
											% 8);
									return;
								}
								countdown = 1000;
								playerData.dataReady = false;
								updateTextures();
								state = S_PLANET_MODE;
							}

							public final boolean isEnabled() {
								return true;
							}
						}));
		menu.addChild(new Ammo(SaveData.strings, 34, graphics, new Task() {
			// Accepting moves the cursor to the requested sector and enters it at once.
			public boolean accept = true;

			public final void run() {
				playerData.hasHelpRequest = false;
				playerData.setReady(accept);
				if (accept) {
					currentRow = ((playerData.helpSector - 1) / 4);
					currentColumn = ((playerData.helpSector - 1) % 4);
					targetX = sectorPositions[(currentColumn + (4 * currentRow))
							* 2];
					targetY = sectorPositions[((currentColumn + (4 * currentRow))
							* 2) + 1];
					updateTextures();
					playerData.dataReady = false;
					enterSector(playerData.helpSector - 1,
							((2 * currentColumn) + currentRow)
							% 8);
					return;
				}
				countdown = 1000;
				playerData.dataReady = false;
				updateTextures();
				state = S_PLANET_MODE;
			}

			public final boolean isEnabled() {
				return true;
			}
		}));
		requestScene.append(menu);
		gameScene.append(new AnimatedSprite(graphics, "/sprite_back.png", 0,
				height - 7, (short) 0, new MenuAction(sceneController, 9),
				false, 300, 6));
		gameScene.append(new TextMenuScreen(graphics, 0, 0, width, height, SaveData.strings, 28,
				29));
		// The numbers used in this class follow this order: 0 connect, 1 side, 2 change side, 3
		// sector, 4 sector info, 5 toolbar, 6 return, 7 map, 8 main menu, 9 help, 10 options, 11
		// buildings. They continue 12 credits, 13 empty, 14 rules, 15 missions, 16 controls, 17
		// statistics, 18 roster, 19 language, 20 request, 21 game.
		sceneController.addScreen(connectScene);
		sceneController.addScreen(sideScene);
		sceneController.addScreen(changeSideScene);
		sceneController.addScreen(sectorScene);
		sceneController.addScreen(sectorInfoScene);
		sceneController.addScreen(toolbarScene);
		sceneController.addScreen(returnScene);
		sceneController.addScreen(mapScene);
		sceneController.addScreen(mainMenuScene);
		sceneController.addScreen(helpScene);
		sceneController.addScreen(optionsScene);
		sceneController.addScreen(buildingScene);
		sceneController.addScreen(creditsScene);
		sceneController.addScreen(emptyScene);
		sceneController.addScreen(sectorRulesScene);
		sceneController.addScreen(missionsScene);
		sceneController.addScreen(controlsScene);
		sceneController.addScreen(statisticsScene);
		sceneController.addScreen(rosterScene);
		sceneController.addScreen(languageScene);
		sceneController.addScreen(requestScene);
		sceneController.addScreen(gameScene);
		sceneController.activateFirst();
		// Starts on the main menu; the switch below may move to another scene when returning from
		// a game.
		sceneController.selectScreen(8);
		timer = 300;
		new Vector3D(0, 0, 0);
		// camera angles for each of the 8 x 4 sectors
		sectorPositions = new int[64];
		// p is the row and s the column. X steps back 512 per column from 768, giving 768, 256,
		// 3840 and 3328. Y steps forward 512 per row from 2304 and wraps at 4096, giving 2304,
		// 2816, 3328, 3840, 256, 768, 1280 and 1792.
		for (int p = 0; p < 8; p++) {
			for (int s = 0; s < 4; s++) {
				sectorPositions[(s * 2) + (p * 8)] = (POS_X_BASE - (s * 512) + 4096)
						% 4096;
				sectorPositions[((s * 2) + (p * 8)) + 1] = (POS_Y_BASE + (p * 512))
						% 4096;
			}
		}
		transitionProgress = 0.0f;
		transitioning = false;
		new String();
		running = true;
		// onEnter never resets state, so it still holds its value from before the game. This
		// switch uses it to decide where a returning player lands.
		switch (state) {
		case S_PLANET_STILL: {
			// Back from a sector game: its score is credited, the panel reselects the same sector,
			// and the server is told that sector is selected again.
			playerData.addScore(earnedScore);
			int sector = currentColumn + (4 * currentRow);
			int selection = ((2 * currentColumn) + currentRow) % 8;
			sectorSelector.setSelection(sector, selection);
			playerData.select((byte) (1 + currentColumn + (4 * currentRow)));
			sceneController.selectScreen(3);
			break;
		}
		// Back from a building level, the best score for that building is kept. A positive score
		// on the newest unlocked building unlocks the next; for example, building 2 with progress
		// 2 and score 150 sets progress to 3.
		case S_WORLD_EXIT:
			state = S_MENU;
			if (SaveData.scores[selectedBuilding] < earnedScore) {
				SaveData.scores[selectedBuilding] = earnedScore;
			}
			if (earnedScore > 0 && SaveData.progress == selectedBuilding) {
				SaveData.progress = (byte) (selectedBuilding + 1);
			}
			sceneController.selectScreen(11);
			break;
		default:
			break;
		}
		System.gc();
	}

	/**
	 * Starts an offline building level. Enemy and day settings come from Stage tables indexed by
	 * building number, with ratio 1.0, no bonus and team 0.
	 */
	private void enterBuilding(short building) {
		currentScreen = new GameScreen(game, graphics3D, graphics, graphics
				.getClipWidth(), graphics.getClipHeight(), this);
		selectedBuilding = (byte) building;
		((GameScreen) currentScreen).configure(selectedBuilding,
				Stage.enemyFlags[selectedBuilding], 1.0F,
				Stage.dayFlags[selectedBuilding], false, 0, (byte) 0);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, width, height);
		screenPending = true;
	}

	/**
	 * Loads the planet, a second planet model and four selection overlays, all textured with the
	 * unmodified bitmap at first. sprites3D indices 2 to 5 line up with currentColumn 0 to 3 in
	 * drawPlanets. If any resource fails to load, the exception is printed and the method returns
	 * before the sprites and camera exist.
	 */
	public final void loadModels() {
		effect = new Effect3D(null, 0, true, null);
		try {
			textureData = Layout.loadBytes("/res/planet.bmp");
			textures = new Texture[1];
			textures[0] = new Texture(textureData, true);
			planetFigures = new Figure[6];
			planetFigures[0] = new Figure(Layout.loadBytes("/res/planet.mbac"));
			planetFigures[1] = new Figure(Layout.loadBytes("/res/planet_high.mbac"));
			planetFigures[2] = new Figure(Layout.loadBytes("/res/sel_04.mbac"));
			planetFigures[3] = new Figure(Layout.loadBytes("/res/sel_03.mbac"));
			planetFigures[4] = new Figure(Layout.loadBytes("/res/sel_02.mbac"));
			planetFigures[5] = new Figure(Layout.loadBytes("/res/sel_01.mbac"));
			planetFigures[0].setTexture(textures[0]);
			planetFigures[1].setTexture(textures[0]);
			planetFigures[2].setTexture(textures[0]);
			planetFigures[3].setTexture(textures[0]);
			planetFigures[4].setTexture(textures[0]);
			planetFigures[5].setTexture(textures[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		sprites3D = new Node3D[6];
		sprites3D[0] = new FigureSprite(planetFigures[0], 10000);
		sprites3D[1] = new FigureSprite(planetFigures[1], 10000);
		sprites3D[2] = new FigureSprite(planetFigures[2], 10000);
		sprites3D[3] = new FigureSprite(planetFigures[3], 10000);
		sprites3D[4] = new FigureSprite(planetFigures[4], 10000);
		sprites3D[5] = new FigureSprite(planetFigures[5], 10000);
		// The camera sits 4500 units back along Z and aims at the current target sector's angles.
		camera = new Camera(width, height);
		camera.setFov(512);
		camera.setOffset(0, 0, 0);
		camera.setPosition(0, 0, -4500);
		camera.setRotation(targetX, targetY, 0);
	}

	/**
	 * Disposes every texture, including the recoloured copy, and drops the models. The next
	 * onEnter recreates them through loadModels.
	 */
	public final void releaseModels() {
		effect = null;
		for (int i = 0; i < planetFigures.length; i++) {
			planetFigures[i] = null;
		}
		planetFigures = null;
		for (int i = 0; i < textures.length; i++) {
			textures[i].dispose();
			textures[i] = null;
		}
		textures = null;
		for (int i = 0; i < sprites3D.length; i++) {
			sprites3D[i] = null;
		}
		sprites3D = null;
		camera = null;
		System.gc();
	}

	/**
	 * running is cleared first so tick and isReady stop treating the screen as live. Models,
	 * scenes, buffers and music are then released.
	 */
	public final void onExit() {
		running = false;
		releaseModels();
		sceneController.clear();
		MenuFrame.release();
		sceneController = null;
		messageBox = null;
		sectorPositions = null;
		hudText = null;
		textureData = null;
		menuScene = null;
		sectorMap = null;
		sectorSelector = null;
		infoText = null;
		for (int i = 0; i < scoreRows.length; i++) {
			scoreRows[i] = null;
		}
		scoreRows = null;
		if (music != null) {
			MidiPlayer.stop();
			music = null;
		}
		System.gc();
	}

	/**
	 * True from the end of onEnter until onExit runs.
	 */
	public final boolean isReady() {
		return running;
	}

	/**
	 * Handles S_AUTH_ENTER: it drives the login or register dialog, then forwards keys to the
	 * current scene. A connected client moves straight to S_BUSY instead.
	 */
	public final void update(int keys) {
		if (playerData.isConnected()) {
			state = S_BUSY;
			return;
		}
		// An error reply to a sent request reopens the same dialog with the server's statusText
		// appended, so the user can try again.
		if (messageState == MSG_REGISTER && (playerData.flags & RobotClient.FLAG_ERROR) != 0) {
			messageBox.show(1,
					SaveData.strings.getString(48) + "\n"
					+ playerData.statusText);
			messageState = MSG_REGISTER * 8;
		}
		if (messageState == MSG_LOGIN && (playerData.flags & RobotClient.FLAG_ERROR) != 0) {
			messageBox.show(4,
					SaveData.strings.getString(61) + "\n"
					+ playerData.statusText);
			messageState = MSG_LOGIN * 8;
		}
		// While messageBox.choice is 1, update returns early and reads no keys. After that,
		// messageState drops to MSG_LOGIN so a later error reply reopens the dialog.
		if (messageState == MSG_LOGIN * 8) {
			if (messageBox.choice == 1) {
				return;
			}
			messageState = MSG_LOGIN;
			// Subtracting the bit clears it only because the test has just shown it is set.
			if ((playerData.flags & RobotClient.FLAG_ERROR) != 0) {
				playerData.flags = playerData.flags - RobotClient.FLAG_ERROR;
			}
			// A null name means no credentials were entered, so the player goes back to the
			// connect scene instead of connecting.
			if (messageBox.enteredName != null) {
				playerData.connect(messageBox.enteredName,
						messageBox.enteredPassword);
			} else {
				sceneController.selectScreen(0);
			}
		}
		// Register flow, matching login but calling register.
		if (messageState == MSG_REGISTER * 8) {
			if (messageBox.choice == 1) {
				return;
			}
			messageState = MSG_REGISTER;
			if ((playerData.flags & RobotClient.FLAG_ERROR) != 0) {
				playerData.flags = playerData.flags - RobotClient.FLAG_ERROR;
			}
			if (messageBox.enteredName != null) {
				playerData.register(messageBox.enteredName,
						messageBox.enteredPassword);
			} else {
				sceneController.selectScreen(0);
			}
		}
		// Key bits go to the active scene: 0x100 confirms, 2 and 0x40 move the cursor, and 0x4000
		// sends key code 0.
		if ((keys & 0x100) != 0) {
			sceneController.confirm();
		}
		if ((keys & 2) != 0) {
			sceneController.moveUp();
		}
		if ((keys & 0x40) != 0) {
			sceneController.moveDown();
		}
		if ((keys & 0x4000) != 0) {
			sceneController.keyPressed((short) 0);
		}
		sceneController.updateCurrent();
	}

	/**
	 * Handles S_BUSY. If the server has sent side info or a help request while the connect scene
	 * is showing, it opens the matching scene with that text. Every frame it also draws the team
	 * marker and runs the scene.
	 */
	public final void render(int keys) {
		if ((playerData.hasInfo || playerData.hasHelpRequest)
				&& sceneController.currentIndex == 0) {
			if (playerData.hasInfo) {
				// Team 0 gets the side scene (1); any other team gets the change-side scene (2).
				if (playerData.team == 0) {
					sceneController.selectScreen(1);
				} else {
					sceneController.selectScreen(2);
				}
				hudText.setText(graphics, playerData.sideText, false);
			} else {
				sceneController.selectScreen(20);
				hudText.setText(graphics, playerData.infoText, false);
			}
		}
		// Team marker: a red box for team 1, a blue box for team 2, and nothing otherwise.
		if (playerData.team == 1) {
			graphics.setColor(255, 0, 0);
			graphics.fillRect(Layout.scaleX(8), Layout.scaleY(15), Layout
					.scaleX(20), Layout.scaleY(8));
		}
		if (playerData.team == 2) {
			graphics.setColor(0, 0, 255);
			graphics.fillRect(Layout.scaleX(8), Layout.scaleY(15), Layout
					.scaleX(20), Layout.scaleY(8));
		}
		if ((keys & 0x100) != 0) {
			sceneController.confirm();
		}
		if ((keys & 2) != 0) {
			sceneController.moveUp();
		}
		if ((keys & 0x40) != 0) {
			sceneController.moveDown();
		}
		if ((keys & 0x4000) != 0) {
			sceneController.keyPressed((short) 0);
		}
		sceneController.updateCurrent();
		hudText.draw(graphics, (int) frameDelta);
	}

	/**
	 * Handles S_PLANET_MODE. It draws the planet under the map scene, waits out countdown and
	 * animates any camera move in progress. Otherwise it reads keys to move the cursor or leave
	 * the mode.
	 */
	public final void moveSelection(int keys) {
		if (sceneController.currentIndex != 7) {
			sceneController.selectScreen(7);
		}
		drawPlanets();
		sceneController.updateCurrent();
		timer -= frameDelta;
		countdown = (int) (countdown - frameDelta);
		// Keys are ignored for about one second after planet mode is entered.
		if (countdown > 0) {
			return;
		}
		// No keys are read during a move. Only one axis animates, X if it differs and otherwise Y,
		// because one key changes either the row or the column.
		if (transitioning) {
			transitionProgress += frameDelta / 512.0f;
			if (transitionProgress >= 1.0f) {
				transitioning = false;
				transitionProgress = 1.0f;
			}
			if (fromX != targetX) {
				camera.setRotation(fromX
						+ (int) (transitionProgress * (targetX - fromX)),
						fromY, 0);
				return;
			}
			camera.setRotation(fromX, fromY
					+ (int) (transitionProgress * (targetY - fromY)), 0);
			return;
		}
		// Confirm opens the sector panel on the next frame through S_PLANET_STILL.
		if ((keys & 0x100) != 0) {
			state = S_PLANET_STILL;
		}
		// Bits 0x20 and 4 change the row, and bits 0x40 and 2 change the column.
		if ((keys & 4) != 0
				|| (keys & 0x20) != 0
				|| (keys & 2) != 0
				|| (keys & 0x40) != 0) {
			transitionProgress = 0.0f;
			transitioning = true;
			fromX = sectorPositions[(currentColumn + (4 * currentRow))
					* 2];
			fromY = sectorPositions[((currentColumn + (4 * currentRow))
					* 2) + 1];
			// Rows wrap around all 8 rows in both directions.
			if ((keys & 0x20) != 0) {
				currentRow++;
				if (currentRow > 7) {
					currentRow = 0;
				}
			}
			if ((keys & 4) != 0) {
				currentRow--;
				if (currentRow < 0) {
					currentRow = 7;
				}
			}
			// Columns stop at the edges. Hitting one cancels the transition, so the camera does
			// not animate toward the unchanged sector.
			if ((keys & 0x40) != 0) {
				currentColumn++;
				if (currentColumn > 3) {
					currentColumn = 3;
					transitioning = false;
				}
			}
			if ((keys & 2) != 0) {
				currentColumn--;
				if (currentColumn < 0) {
					currentColumn = 0;
					transitioning = false;
				}
			}
			targetX = sectorPositions[(currentColumn + (4 * currentRow))
					* 2];
			targetY = sectorPositions[((currentColumn + (4 * currentRow))
					* 2) + 1];
			// take the short way round across the 0/4096 wrap
			if (targetX == 256 && fromX == 3840) {
				// For example, moving from column 2 (X 3840) to column 1 (X 256) makes the target
				// 4352. The camera then turns 512 forward through 4096 instead of 3584 backward.
				targetX = 4352;
			}
			if (targetX == 3840 && fromX == 256) {
				fromX = 4352;
			}
			// Rows 3 (Y 3840) and 4 (Y 256) are the only rows whose move crosses the wrap. The 256
			// end is lifted by 4096 for the move.
			if (targetY == 256 && fromY == 3840) {
				targetY = 4352;
			}
			if (targetY == 3840 && fromY == 256) {
				fromY = 4352;
			}
		}
		// 0x4000 logs out back to the connect scene. 0x2000 sends key code 2 to the scene and
		// opens statistics.
		if ((keys & 0x4000) != 0) {
			state = S_AUTH_ENTER;
			playerData.logout();
			sceneController.selectScreen(0);
		}
		if ((keys & 0x2000) != 0) {
			sceneController.keyPressed((short) 2);
			state = S_STATISTICS;
		}
	}

	/**
	 * Renders the planet and, when the camera is at rest, the selection overlay for the current
	 * column. It then updates the sector map's blink state and selection.
	 */
	public final void drawPlanets() {
		// New server data reaches the planet texture here, once per arrival, because the flag is
		// cleared first.
		if (playerData.dataReady) {
			playerData.dataReady = false;
			updateTextures();
		}
		if (playerData.team == 1) {
			graphics.setColor(255, 0, 0);
			graphics.fillRect(Layout.scaleX(8), Layout.scaleY(15), Layout
					.scaleX(20), Layout.scaleY(8));
		}
		if (playerData.team == 2) {
			graphics.setColor(0, 0, 255);
			graphics.fillRect(Layout.scaleX(8), Layout.scaleY(15), Layout
					.scaleX(20), Layout.scaleY(8));
		}
		graphics3D.bind(graphics);
		camera.update(0L);
		// Both planet figures are drawn, and each is flushed before the next.
		for (int order = 0; order < 2; order++) {
			sprites3D[order].update(0L);
			sprites3D[order].render(camera, graphics3D, effect);
			graphics3D.flush();
		}
		// The overlay sprites3D[column + 2] is drawn with the camera at the target column and the
		// base row angle; for example, column 0 uses the sel_04 model. The camera is then set back
		// to the real target.
		if (!transitioning) {
			camera.setRotation(targetX, POS_Y_BASE, 0);
			camera.update(0L);
			sprites3D[currentColumn + 2].update(0L);
			sprites3D[currentColumn + 2]
					.render(camera, graphics3D, effect);
			graphics3D.flush();
			camera.setRotation(targetX, targetY, 0);
			camera.update(0L);
		}
		graphics3D.release(graphics);
		graphics.setColor(0, 255, 0);
		// blinkOn flips each time the 3000 ms count runs out.
		blinkTimer = (int) (blinkTimer - frameDelta);
		if (blinkTimer < 0) {
			blinkTimer = 3000;
			blinkOn = !blinkOn;
			sectorMap.leftSelected = blinkOn;
		}
		// The map selection is (2*column + row) % 8, the same number used as the level index when
		// entering a sector. questionNumber gets the 0-based sector.
		int selection = ((2 * currentColumn) + currentRow) % 8;
		sectorMap.setSelectedIndex(selection);
		sectorMap.questionNumber = currentColumn + (4 * currentRow);
	}

	/**
	 * Handles S_STATISTICS. Only keys are forwarded here; the scene's own buttons change state.
	 */
	public final void updateStatistics(int keys) {
		if ((keys & 0x4000) != 0) {
			sceneController.keyPressed((short) 0);
		}
		if ((keys & 0x2000) != 0) {
			sceneController.keyPressed((short) 2);
		}
		sceneController.updateCurrent();
	}

	/**
	 * Handles S_RANKING by showing the roster scene and the team marker. Key 0x4000 returns to
	 * statistics.
	 */
	public final void updateRanking(int keys) {
		if (sceneController.currentIndex != 18) {
			sceneController.selectScreen(18);
		}
		if (playerData.team == 1) {
			graphics.setColor(255, 0, 0);
			graphics.fillRect(Layout.scaleX(8), Layout.scaleY(15), Layout
					.scaleX(20), Layout.scaleY(8));
		}
		if (playerData.team == 2) {
			graphics.setColor(0, 0, 255);
			graphics.fillRect(Layout.scaleX(8), Layout.scaleY(15), Layout
					.scaleX(20), Layout.scaleY(8));
		}
		sceneController.updateCurrent();
		if ((keys & 0x4000) != 0) {
			state = S_STATISTICS;
			sceneController.keyPressed((short) 0);
		}
	}

	/**
	 * Handles S_PLANET_STILL. Whenever another scene is active, it points the panel at the
	 * cursor's sector, tells the server that sector is selected and opens scene 3.
	 */
	public final void updateSectorPanel(int keys) {
		// onExit may already have cleared running and released the scenes.
		if (!running) {
			return;
		}
		if (sceneController.currentIndex != 3) {
			int sector = currentColumn + (4 * currentRow);
			int selection = ((2 * currentColumn) + currentRow) % 8;
			sectorSelector.setSelection(sector, selection);
			playerData.select((byte) (sector + 1));
			sceneController.selectScreen(3);
		}
		sceneController.updateCurrent();
		if ((keys & 0x100) != 0) {
			sceneController.confirm();
		}
		if ((keys & 2) != 0) {
			sceneController.moveUp();
		}
		if ((keys & 0x40) != 0) {
			sceneController.moveDown();
		}
		if ((keys & 0x4000) != 0) {
			sceneController.keyPressed((short) 0);
		}
	}

	/**
	 * Handles S_WORLD_ENTER by showing the sector info scene with the 1-based sector number. For
	 * example, column 2, row 1 prints 7.
	 */
	public final void drawSectorText(int keys) {
		if (sceneController.currentIndex != 4) {
			sceneController.selectScreen(4);
		}
		int sector = currentColumn + (4 * currentRow);
		graphics.setColor(0, 255, 0);
		graphics.drawString(
				"Playing in Sector: " + Integer.toString(sector + 1),
				0, 10, Graphics.TOP | Graphics.LEFT);
		if ((keys & 0x100) != 0) {
			sceneController.confirm();
		}
		if ((keys & 2) != 0) {
			sceneController.moveUp();
		}
		if ((keys & 0x40) != 0) {
			sceneController.moveDown();
		}
		if ((keys & 0x4000) != 0) {
			sceneController.keyPressed((short) 0);
		}
		sceneController.updateCurrent();
	}

	/**
	 * Per-frame entry point.
	 */
	public final void tick(int keys) {
		previousFrameTime = lastFrameTime;
		lastFrameTime = System.currentTimeMillis();
		frameDelta = lastFrameTime - previousFrameTime;
		// Each frame starts from a black screen, and every branch below draws over it.
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, width, height);
		if (exiting) {
			game.exit();
			return;
		}
		if (!running) {
			return;
		}
		// Hands over to the prepared GameScreen only when no reply is pending. It first marks the
		// menu as left and sends a query.
		if (screenPending && !playerData.awaitingReply) {
			SaveData.inMenu = false;
			playerData.sendQuery();
			game.switchScreen(currentScreen);
			return;
		}

		// Each non-empty message gets a "+++ " prefix, and " +++" closes the ticker. For example,
		// messages A, empty and B give "+++ A+++ B +++".
		if (playerData.hasNewMessage) {
			playerData.hasNewMessage = false;
			String ticker = "";
			for (int i = 0; i < playerData.messages.length; i++) {
				if (playerData.messages[i].compareTo("") != 0) {
					ticker = ticker + "+++ " + playerData.messages[i];
				}
			}
			sectorMap.setTitle(ticker + " +++");
		}
		if (state == S_MENU) {
			// spinning planet behind the main menu
			rotation = (int) (rotation + (frameDelta / 8L));
			if (rotation > 4096) {
				rotation = 0;
			}
			// The menu view uses its own sprite rotation and camera pose. Both are restored right
			// after drawing, so planet mode finds its target angles and distance unchanged.
			sprites3D[0].setRotation(0, rotation, 0);
			camera.setRotation(0, 0, -256);
			camera.setPosition(-900, -1300, -2500);
			graphics3D.bind(graphics);
			camera.update(0L);
			sprites3D[0].update(0L);
			sprites3D[0].render(camera, graphics3D, effect);
			graphics3D.flush();
			sprites3D[0].setRotation(0, 0, 0);
			camera.setRotation(targetX, targetY, 0);
			camera.setPosition(0, 0, -4500);
			graphics3D.release(graphics);
			sceneController.updateCurrent();
			if (sceneController.currentIndex == 13 && !screenPending) {
				infoText.draw(graphics, 0);
			}
			// On the connect scene, string 32 is shown in the HUD text.
			if (sceneController.currentIndex == 0 && !screenPending) {
				hudText.setText(graphics, SaveData.strings
						.getString(32), false);
				hudText.draw(graphics, (int) frameDelta);
			}
			if ((keys & 0x100) != 0) {
				sceneController.confirm();
			}
			if ((keys & 2) != 0) {
				sceneController.moveUp();
			}
			if ((keys & 0x40) != 0) {
				sceneController.moveDown();
			}
			if ((keys & 0x4000) != 0) {
				sceneController.keyPressed((short) 0);
			}
			return;
		}
		// Every state except S_MENU polls the network client each frame.
		playerData.tick();
		// A lost connection clears both the loss and connected bits, drops the pending reply and
		// data flags, and returns to the connect scene.
		if ((playerData.flags & RobotClient.FLAG_LOSS) != 0) {
			playerData.flags &= ~(RobotClient.FLAG_LOSS | RobotClient.FLAG_CONNECTED);
			sceneController.selectScreen(0);
			state = S_AUTH_ENTER;
			playerData.awaitingReply = false;
			playerData.dataReady = false;
			return;
		}
		// While a reply is pending, the one-entry menu and string 75 are shown. Confirm during
		// S_AUTH_ENTER logs out and confirms the scene.
		if (playerData.awaitingReply) {
			menuScene.paint();
			hudText
					.setText(graphics, SaveData.strings
							.getString(75), false);
			hudText.draw(graphics, (int) frameDelta);
			if ((keys & 0x100) != 0 && state == S_AUTH_ENTER) {
				playerData.logout();
				sceneController.confirm();
			}
			return;
		}

		// Fresh data starts planet mode only from S_AUTH_ENTER or S_BUSY, the states below
		// S_PLANET_MODE. It waits while side info or a help request still needs the player.
		if (playerData.dataReady && !playerData.hasInfo && !playerData.hasHelpRequest
				&& state < S_PLANET_MODE) {
			countdown = 1000;
			playerData.dataReady = false;
			updateTextures();
			state = S_PLANET_MODE;
		}

		// S_MENU was handled above, and S_WORLD_EXIT falls to default and does nothing here.
		switch (state) {
		case S_AUTH_ENTER:
			update(keys);
			return;
		case S_BUSY:
			render(keys);
			return;
		case S_PLANET_MODE:
			moveSelection(keys);
			return;
		case S_PLANET_STILL:
			updateSectorPanel(keys);
			return;
		case S_WORLD_ENTER:
			drawSectorText(keys);
			return;
		case S_STATISTICS:
			updateStatistics(keys);
			return;
		case S_RANKING:
			updateRanking(keys);
			break;
		default:
			break;
		}
	}

	/**
	 * These static accessors give other classes access to private fields. Each setter returns the
	 * value it stored.
	 */
	public static final Engine getGame(PlanetMapScreen screen) {
		return screen.game;
	}

	public static final boolean setExiting(PlanetMapScreen screen, boolean exiting) {
		screen.exiting = exiting;
		return exiting;
	}

	public static final Controller getMenuScene(PlanetMapScreen screen) {
		return screen.menuScene;
	}

	public static final GameState setCurrentScreen(PlanetMapScreen screen, GameState currentScreen) {
		screen.currentScreen = currentScreen;
		return currentScreen;
	}

	public static final Graphics3D getGraphics3D(PlanetMapScreen screen) {
		return screen.graphics3D;
	}

	public static final Graphics getGraphics(PlanetMapScreen screen) {
		return screen.graphics;
	}

	public static final GameState getCurrentScreen(PlanetMapScreen screen) {
		return screen.currentScreen;
	}

	public static final int getWidth(PlanetMapScreen screen) {
		return screen.width;
	}

	public static final int getHeight(PlanetMapScreen screen) {
		return screen.height;
	}

	public static final boolean setScreenPending(PlanetMapScreen screen, boolean screenPending) {
		screen.screenPending = screenPending;
		return screenPending;
	}

	public static final MidiPlayer setMusic(PlanetMapScreen screen, MidiPlayer music) {
		screen.music = music;
		return music;
	}

	public static final MidiPlayer getMusic(PlanetMapScreen screen) {
		return screen.music;
	}

	public static final ScreenManager getSceneController(PlanetMapScreen screen) {
		return screen.sceneController;
	}

	public static final MenuItem[] getScoreRows(PlanetMapScreen screen) {
		return screen.scoreRows;
	}
}
