package norrira;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
	public static final byte MARK_VALUE = -7;
	public static byte stage = 100;
	static int screenWidth = 176;
	static int screenHeight = 220;
	int frame;
	byte animState;
	static Image[] images = null;
	SpriteData data;
	String[][] labels;
	String bannerText;
	int[][] rects;
	int[] flags;
	int[][][] tables;
	int levelIndex;
	int currentIndex;
	int step;
	int timer;
	int counter;
	int position;
	int phase;
	int[][] matrix;
	int recordIndex;
	int delay;
	int[][] buttonPositions;
	int[][] layout;
	int menuSelection;
	int animLimit;
	int menuTick;
	boolean charSelectActive;
	boolean inHelp;
	int choiceA;
	int choiceB;
	int[][][] layouts2;
	private static Player bgm;
	private static int currentPlayerId = -1;
	static boolean musicEnabled = true;
	static String[] imagePaths = { "/40540.png", "/40540.png", "/10444.png" };
	static int[] imageSizes = { 1682, 1682, 1593 };
	byte smsState;
	byte lastKey;
	byte[] saveBuffer;
	Form infoForm;
	Command cmdBack;
	Command backCommand;
	Command cmdMenu;
	Command cmdHelp;
	Command cmdExit;
	public RecordStore recordStore;
	String[] recordStoreNames;

	private void drawMenu(Graphics g) {
		switch (menuSelection) {
		case 1:
			if (menuTick < 4) {
				drawBallFrames(g, 4, layouts2[stage][3][0], layouts2[stage][3][1], 0, menuTick, stage);
				break;
			}
			drawBallFrames(g, 4, layouts2[stage][3][0], layouts2[stage][3][1], 0, 3, stage);
			drawBallFrames(g, 5, layouts2[stage][3][0] + 32, layouts2[stage][3][1], 9, frame, stage);
			break;
		case 2:
			if (menuTick < 4) {
				drawBallFrames(g, 4, layouts2[stage][3][0], layouts2[stage][3][2], 0, menuTick, stage);
				break;
			}
			drawBallFrames(g, 4, layouts2[stage][3][0], layouts2[stage][3][2], 0, 3, stage);
			drawBallFrames(g, 5, layouts2[stage][3][0] + 32, layouts2[stage][3][2], 0, frame, stage);
			break;
		case 3:
			if (menuTick < 4) {
				drawBallFrames(g, 4, layouts2[stage][3][0], layouts2[stage][3][3], 0, menuTick, stage);
				break;
			}
			drawBallFrames(g, 4, layouts2[stage][3][0], layouts2[stage][3][3], 0, 3, stage);
			drawBallFrames(g, 5, layouts2[stage][3][0] + 32, layouts2[stage][3][3], 1, frame, stage);
			break;
		case 4:
			if (menuTick < 4) {
				drawBallFrames(g, 4, layouts2[stage][3][0], layouts2[stage][3][4], 0, menuTick, stage);
				break;
			}
			drawBallFrames(g, 4, layouts2[stage][3][0], layouts2[stage][3][4], 0, 3, stage);
			drawBallFrames(g, 5, layouts2[stage][3][0] + 32, layouts2[stage][3][4], 2, frame, stage);
			break;
		case 5:
			if (menuTick < 4) {
				drawBallFrames(g, 4, layouts2[stage][3][0], layouts2[stage][3][5], 0, menuTick, stage);
				break;
			}
			drawBallFrames(g, 4, layouts2[stage][3][0], layouts2[stage][3][5], 0, 3, stage);
			drawBallFrames(g, 5, layouts2[stage][3][0] + 32, layouts2[stage][3][5], 3, frame, stage);
		}

		for (int i = 1; i <= 5; i++) {
			if (i != menuSelection) {
				drawBallFrames(g, 4, layouts2[stage][3][0], layouts2[stage][3][i], 0, 0, stage);
			}
		}
		menuTick++;
	}

	private void drawTitle(Graphics g) {
		g.setColor(10084860);
		g.fillRect(0, 0, screenWidth, screenHeight - 20);
		g.setColor(16777215);
		g.fillRect(0, screenHeight - 20, screenWidth, screenHeight);
		g.setColor(0);
		drawClipped(g, 0, screenHeight - 20 - SpriteData.spriteRects[0][4],
				images[5], SpriteData.spriteRects[0][1],
				SpriteData.spriteRects[0][2], SpriteData.spriteRects[0][3],
				SpriteData.spriteRects[0][4]);
		drawGotoFrames(g, 3, layouts2[stage][4][0], 10, frame, stage);

		drawOutlinedString(g, this.bannerText, screenWidth / 2, 131,
				16777215, 15945210, 65);
		drawTextRows(g, this.labels[0], screenWidth / 2, 35, 65, 5);
		drawBallFrames(g, 0, layouts2[stage][2][2], layouts2[stage][2][3], 0, frame / 2,
				stage);
	}

	private void drawCharSelect(Graphics g) {
		g.setColor(10084860);
		g.fillRect(0, 0, screenWidth, screenHeight - 20);
		g.setColor(16777215);
		g.fillRect(0, screenHeight - 20, screenWidth, screenHeight);
		g.setColor(0);

		drawClipped(g, 0, screenHeight - 20 - SpriteData.spriteRects[0][4], images[5],
				SpriteData.spriteRects[0][1], SpriteData.spriteRects[0][2], SpriteData.spriteRects[0][3], SpriteData.spriteRects[0][4]);

		drawGotoFrames(g, 6, layouts2[stage][5][0], layouts2[stage][5][1], frame / 2,
				stage);
		for (int len = 0; len < 9; len++) {
			drawGotoFrames(g, 7, layouts2[stage][5][0], layouts2[stage][5][2] + len * 13, frame,
					stage);
		}
		drawGotoFrames(g, 8, layouts2[stage][5][0], layouts2[stage][5][3], frame, stage);
		drawBallFrames(g, 1, layouts2[stage][5][0], layouts2[stage][5][4], 1, 0, stage);

		switch (animLimit) {
		case 1:
			drawGotoFrames(g, 9, layouts2[stage][6][0], layouts2[stage][6][1], frame, stage);
			drawBallFrames(g, 1, layouts2[stage][6][5], layouts2[stage][6][1], 4, 1, stage);
			drawBallFrames(g, 1, layouts2[stage][6][6], layouts2[stage][6][1], choiceA, 1, stage);
			drawBallFrames(g, 1, layouts2[stage][6][5], layouts2[stage][6][2], 5, 0, stage);
			drawBallFrames(g, 1, layouts2[stage][6][6], layouts2[stage][6][2], choiceB, 0, stage);
			drawBallFrames(g, 1, layouts2[stage][6][0], layouts2[stage][6][4], 9, 0, stage);
			break;
		case 2:
			drawGotoFrames(g, 9, layouts2[stage][6][0], layouts2[stage][6][2], frame, stage);
			drawBallFrames(g, 1, layouts2[stage][6][5], layouts2[stage][6][1], 4, 0, stage);
			drawBallFrames(g, 1, layouts2[stage][6][6], layouts2[stage][6][1], choiceA, 0, stage);
			drawBallFrames(g, 1, layouts2[stage][6][5], layouts2[stage][6][2], 5, 1, stage);
			drawBallFrames(g, 1, layouts2[stage][6][6], layouts2[stage][6][2], choiceB, 1, stage);
			drawBallFrames(g, 1, layouts2[stage][6][0], layouts2[stage][6][4], 9, 0, stage);
			break;
		case 4:
			drawGotoFrames(g, 9, layouts2[stage][6][0], layouts2[stage][6][4], frame, stage);
			drawBallFrames(g, 1, layouts2[stage][6][5], layouts2[stage][6][1], 4, 0, stage);
			drawBallFrames(g, 1, layouts2[stage][6][6], layouts2[stage][6][1], choiceA, 0, stage);
			drawBallFrames(g, 1, layouts2[stage][6][5], layouts2[stage][6][2], 5, 0, stage);
			drawBallFrames(g, 1, layouts2[stage][6][6], layouts2[stage][6][2], choiceB, 0, stage);
			drawBallFrames(g, 1, layouts2[stage][6][0], layouts2[stage][6][4], 9, 1, stage);
		}
	}

	public void resetState() {
		animState = 3;
		frame = 0;
		menuSelection = 1;
		menuTick = 0;
		charSelectActive = false;
		inHelp = false;
		animLimit = 1;
		choiceA = 6;
		choiceB = 7;
		currentIndex = 1;
	}

	private void drawCurrentScreen(Graphics g) {
		if (this.charSelectActive) {
			drawCharSelect(g);
		} else if (this.inHelp) {
			drawTitle(g);
		} else {
			paintHud(g);
			drawMenu(g);
		}
	}

	public void drawLevelIntro(Graphics g) {
		g.setColor(0);

		// Curtain of vertical bars that widen each frame
		for (int i = 0; i < 10; ++i) {
			g.fillRect(i * screenWidth / 9, 0, delay, screenHeight);
		}

		if (delay < screenWidth / 9) {
			delay += 2;
		}

		if (delay > screenWidth / 9) {
			if (stage == 1) {
				drawOutlinedString(g, "\u7b2c" + (levelIndex + 1)
						+ "-" + (recordIndex + 1) + "\u5173",
						screenWidth / 2, screenHeight / 2,
						15615282, 16777215, 65);
			} else {
				drawOutlinedString(g, "\u7b2c" + (levelIndex + 1)
						+ "\u5173", screenWidth / 2, screenHeight / 2,
						15615282, 16777215, 65);
			}
		}

	}

	public void drawLevelOutro(Graphics g) {
		if (delay >= 0) {
			g.setColor(0);

			for (int i = 0; i < 10; ++i) {
				g.fillRect(i * screenWidth / 9, 0, delay, screenHeight);
			}

			delay -= 2;
		}

	}

	private void playMusic(int id) {
		if (currentPlayerId == id) {
			return;
		}
		if (musicEnabled) {
			try {
				if (currentPlayerId != -1) {
					// 400: started, 300: prefetched
					if (bgm.getState() == 400) {
						bgm.stop();
					}

					if (bgm.getState() == 300) {
						bgm.deallocate();
					}
				}

				switch (id) {
				case 0: // Background
					bgm = Manager.createPlayer(
							this.getClass().getResourceAsStream(
									"/music/Background.mid"),
							"audio/midi");
					break;
				case 1: // GameOver
					bgm = Manager.createPlayer(
							this.getClass().getResourceAsStream(
									"/music/GameOver.mid"),
							"audio/midi");
					break;
				case 2: // Pass
					bgm = Manager.createPlayer(
							this.getClass().getResourceAsStream(
									"/music/Pass.mid"),
							"audio/midi");
					break;
				case 3: // Start
					bgm = Manager.createPlayer(
							this.getClass().getResourceAsStream(
									"/music/Start.mid"),
							"audio/midi");
					break;
				default:
					break;
				}
				bgm.realize();
				bgm.prefetch();
				if (id != 2 && id != 3) { // others - loop forever
					bgm.setLoopCount(-1);
				} else { // Pass and Start - play once
					bgm.setLoopCount(1);
				}
				bgm.start();
				currentPlayerId = id;
			} catch (Exception e) {
				e.printStackTrace();
				currentPlayerId = -1;
			}
		}
	}

	static void loadImage(int imageId, int offset) {
		try {
			InputStream inputStream = "".getClass()
					.getResourceAsStream(imagePaths[imageId - 42]);
			byte[] buffer = new byte[imageSizes[imageId - 42]];
			for (int i = 0; i < buffer.length; i++) {
				try {
					buffer[i] = (byte) inputStream.read();
				} catch (IOException e1) {
				}
			}
			inputStream.close();
			InputStream act_stream = "".getClass()
					.getResourceAsStream(new StringBuffer().append(
							(imagePaths[imageId - 42]).substring(0,
									(imagePaths[imageId - 42]).length() - 3)).append("act").toString());
			int palThief = act_stream.read() << 8 | act_stream.read();
			int palLen = act_stream.read() * 3;
			act_stream.skip(offset * palLen);
			// replace pal
			for (int i = 0; i < palLen; i++) {
				buffer[palThief + i] = ((byte) act_stream.read());
			}
			images[imageId] = Image.createImage(buffer, 0, buffer.length);
		} catch (Exception e1) {
			System.out.println(new StringBuffer().append("exec 1")
					.append(e1.getMessage()).toString());
		}

	}

	public void drawWinScreen(Graphics g) {
		g.setColor(10084860);
		g.fillRect(0, 0, screenWidth, screenHeight - 20);
		g.setColor(16777215);
		g.fillRect(0, screenHeight - 20, screenWidth, screenHeight);
		g.setColor(0);
		drawGotoFrames(g, 14, buttonPositions[0][0], buttonPositions[0][1], frame / 3, 0);
		drawOutlinedString(g, "\u606d\u559c\u901a\u5173", screenWidth / 2, screenHeight / 2 - 45, 15615282, 16777215, 65);
		drawGotoFrames(g, 18, buttonPositions[5][0], buttonPositions[5][1] - 10, frame / 3, 0);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == this.backCommand || command == this.cmdHelp) {
			if (this.smsState == 0 || this.smsState == -1) {
				if (this.smsState == 0) {
					this.smsState = -1;
					this.updateSmsForm();
				} else if (this.smsState == -1) {
					this.smsState = 0;
					this.updateSmsForm();
				}
				return;
			}
		}

		if (command == this.cmdBack || command == this.cmdMenu) {
			if (this.smsState == 0 || this.smsState == -1) {
				if (this.smsState == 0) {
					this.smsState = 1;
					this.updateSmsForm();
				} else if (this.smsState == -1) {
					this.lastKey = -1;
					this.animState = 3;
					stage = 0;
					enterScreen();
					MyMIDlet.display.setCurrent(this);
				}
				return;
			}
		}

		if (command == this.cmdExit && this.smsState == 2) {
			stage = (byte) (this.lastKey / 2 + 1); // +1 because level starts from 1
			this.enterScreen();
			this.lastKey = -1;
			MyMIDlet.display.setCurrent(this);
		} else {
			if (command == this.cmdExit && this.smsState == -2) {
				this.smsState = 0;
				this.updateSmsForm();
			}

		}
	}

	private boolean checkLevelPaid(int levelIndex) {
		loadSaveData(4); // RecordStoreNames: paydata

		if ((saveBuffer[(levelIndex - 1) * 2] == 0)
				&& (this.levelIndex >= 0)) {
			lastKey = (byte) ((levelIndex - 1) * 2);
			this.smsState = 0;
			this.updateSmsForm();
			MyMIDlet.display.setCurrent(this.infoForm);

			return false;
		}

		return true;
	}

	public boolean sendSms() {
		String code = "YOUR_PRODUCT_CODE";
		String receiverAddr = "5550100";
		byte isSucc = 0;
		MessageConnection messageConnection = null;
		TextMessage textMessage;
		try {
			String destinationAddr = "sms://" + receiverAddr;
			messageConnection = (MessageConnection) Connector
					.open(destinationAddr);
			textMessage = (TextMessage) messageConnection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			textMessage.setAddress(destinationAddr);

			textMessage.setPayloadText(code);
			messageConnection.send(textMessage);
		} catch (Throwable e) {
			this.smsState = 0;
			this.updateSmsForm();
			return false;
		}

		if (messageConnection != null) {
			try {
				messageConnection.close();
			} catch (Exception e) {
				return false;
			}

			isSucc = 1;

			this.smsState = 2;
			this.saveBuffer[this.lastKey] = 8;
			writeSaveData(4);
			this.updateSmsForm();

			return isSucc == 0;
		} else {
			this.smsState = -2;
			this.updateSmsForm();

			return false;
		}
	}

	public void updateSmsForm() {
		if (this.infoForm == null) {
			this.infoForm = new Form("SMS");
		}

		if (this.cmdBack == null) {
			this.cmdBack = new Command("发送", 4, 1);
		}

		if (this.backCommand == null) {
			this.backCommand = new Command("返回", 2, 1);
		}

		if (this.cmdMenu == null) {
			this.cmdMenu = new Command("是", 4, 1);
		}

		if (this.cmdHelp == null) {
			this.cmdHelp = new Command("否", 2, 1);
		}

		if (this.cmdExit == null) {
			this.cmdExit = new Command("确认", 3, 1);
		}

		switch (this.smsState) {
		case -2:
			// Error
			this.infoForm.removeCommand(this.cmdBack);
			this.infoForm.removeCommand(this.backCommand);
			this.infoForm.removeCommand(this.cmdMenu);
			this.infoForm.removeCommand(this.cmdHelp);
			this.infoForm.deleteAll();
			this.infoForm.addCommand(this.cmdExit);
			this.infoForm.setCommandListener(this);
			this.infoForm.append("发送失败请稍候再试!任意键返回发送界面");
			break;
		case -1:
			// Cancel
			this.infoForm.removeCommand(this.cmdExit);
			this.infoForm.removeCommand(this.cmdBack);
			this.infoForm.removeCommand(this.backCommand);
			this.infoForm.deleteAll();
			this.infoForm.addCommand(this.cmdMenu);
			this.infoForm.addCommand(this.cmdHelp);
			this.infoForm.setCommandListener(this);
			this.infoForm.append("确定返回主菜单吗？");
			break;
		case 0:
			// Start
			this.infoForm.removeCommand(this.cmdExit);
			this.infoForm.removeCommand(this.cmdMenu);
			this.infoForm.removeCommand(this.cmdHelp);
			this.infoForm.deleteAll();
			this.infoForm.addCommand(this.cmdBack);
			this.infoForm.addCommand(this.backCommand);
			this.infoForm.setCommandListener(this);
			this.infoForm
					.append("可爱的人物，滑稽的动作，精彩的表演，好玩的游戏。赶紧发送短信充值即可享受轻松休闲的游戏。每个迷你游戏一次性收费2元，以后不再收费。");
			break;
		case 1:
			// Transmit
			this.infoForm.removeCommand(this.cmdExit);
			this.infoForm.removeCommand(this.cmdMenu);
			this.infoForm.removeCommand(this.cmdHelp);
			this.infoForm.removeCommand(this.cmdBack);
			this.infoForm.removeCommand(this.backCommand);
			this.infoForm.deleteAll();
			this.infoForm.append("发送中请等待………………");
			this.sendSms();
			break;
		case 2:
			// Finish
			this.infoForm.removeCommand(this.cmdBack);
			this.infoForm.removeCommand(this.backCommand);
			this.infoForm.removeCommand(this.cmdMenu);
			this.infoForm.removeCommand(this.cmdHelp);
			this.infoForm.deleteAll();
			this.infoForm.addCommand(this.cmdExit);
			this.infoForm.setCommandListener(this);
			this.infoForm.append("发送成功请继续游戏!任意键继续游戏");
		}

	}

	private void openRecordStore(int type) {
		try {
			this.recordStore = RecordStore.openRecordStore(
					this.recordStoreNames[type], false);
		} catch (Exception e) {
			return;
		}
	}

	private void closeRecordStore() {
		if (this.recordStore == null) {
			return;
		} else {
			try {
				this.recordStore.closeRecordStore();
				this.recordStore = null;
			} catch (Exception e) {
				System.out.println("close_catch");
			}
		}

	}

	private void loadSaveData(int type) {
		openRecordStore(type);
		DataInputStream is = null;
		if (this.recordStore == null) {
			if (type == 4) {
				for (int i = 0; i < this.saveBuffer.length; i++) {
					this.saveBuffer[i] = 0;
				}
			}
			return;
		} else {
			try {
				if (type == 4) {
					byte[] record = this.recordStore.getRecord(1);
					ByteArrayInputStream buf = new ByteArrayInputStream(record);
					is = new DataInputStream(buf);
					for (int i = 0; i < this.saveBuffer.length; i++) {
						this.saveBuffer[i] = is.readByte();
					}
				}
				closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void writeSaveData(int type) {
		openRecordStore(type);
		DataOutputStream os = null;
		byte[] bytes = null;
		try {
			if (this.recordStore == null) {
				this.recordStore = RecordStore.openRecordStore(
						this.recordStoreNames[type], true);
				byte[] initial = new byte[1];
				initial[0] = 0;
				this.recordStore.addRecord(initial, 0, initial.length);
			}
			if (type == 4) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				os = new DataOutputStream(buf);
				for (int i = 0; i < this.saveBuffer.length; i++) {
					os.writeByte(this.saveBuffer[i]);
				}
				os.close();
				bytes = buf.toByteArray();
				this.recordStore.setRecord(1, bytes, 0, bytes.length);
			}
			closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
