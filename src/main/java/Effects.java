/*
 * Runs bouncing pickup effects. spawn() launches one with a random sideways drift and an upward
 * hop, update() adds a fixed fall step each tick until it lands on its ground line baseY, and
 * paint() draws its shadow, its sprite and any popup. finish() stops the sprite and, when the
 * type's prices entry is positive, starts a popup that shows that number; once the popup reaches
 * state -2, update() retires the effect. loadData() must run before spawn() or paint().
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Effects extends Sprite
{
  
// キャラクタ定義データ

private static short[][][] frames = null;
private static short[][][] partDefs = null;
private static short[][][] sequences = null;
private static int[][] boxes = null;

// データ

private int price;

/**
 * State -2 marks a finished effect: the sprite is neither moved nor drawn, but its popup keeps
 * running.
 */
private int stoppedState = -2;
/**
 * A limit counted in update() ticks; when it runs out, the effect is retired no matter what else
 * is happening.
 */
private int lifeTime;

static final int[] prices = {
  200, 100, 30,
  50, 20, 20,
  50, 100, 100, 100,
  30, 80, 100, 80, 50, 30, 20,
};


private int jumpSteps;

// キャラクタ画像（各パーツ）
private static Image[] goodImages = new Image[3];

// ポップアップ用エフェクト
private Effect popup = new Effect();

// ジャンプのステップ数
private int stepCount;

// キャラクタ画像フレームリスト
private short[] currentSeq;


/**
  コンストラクタ
*/
public Effects()
{
  state = -1;
}

/**
  エフェクト生成
  @param slot      スロット番号
  @param type      タイプ
  @param x,y       生成位置座標
  @param base      基準のy座標
*/
public final void spawn(int slot, int type, int x, int y, int base)
{     
  this.slot = slot;
  this.type = type;
  System.out.println("type = " + this.type);
  state = 0;
  posX = x;
  if (posX > GameCanvas.cameraX + GameCanvas.screenWidth) {
    posX = GameCanvas.cameraX + GameCanvas.screenWidth;
  }
  else if (posX < GameCanvas.cameraX) {
    posX = GameCanvas.cameraX;
  }
  posY = y;
  baseY = base;
  price = prices[this.type];
  lifeTime = 200;
  jumpSteps = 4;
  // computeArc(4, 50) returns -20, because accel goes 4, 8, 12, 16, 20 until the height sum of 60
  // passes 50. With 4 added to level every tick, posY then moves by -20, -16, and so on up to +20,
  // so from 0 it peaks at -60 and lands after 11 updates.
  setMotion(GraphicsUtil.randomSignedInt(3),
    computeArc(jumpSteps, 50 + GraphicsUtil.randomSignedInt(11)),
    GraphicsUtil.randomSignedInt(2));
  setSequence(sequences[this.type], state);

}

public static void spawnAt(int x, int y, int base, int[] cl)
{
  if (GameCanvas.pickups == null) {
    return;
  }
  // Makes up to eight attempts; a slot that cannot be claimed is skipped. Each new effect takes a
  // random type from cl and gets its slot index.
  int cnt = 8;
  int clen = cl.length;
  for (int i = 0; i < cnt; i++) {
    int j = GameCanvas.findFreeSlot(GameCanvas.pickups);
    if (j == -1) {
      continue;
    }
    GameCanvas.pickups[j].spawn(j, cl[GraphicsUtil.randomInt(clen)], x, y, base);
  }
}

/**
  エフェクト消去
*/
public final void finish(int taken)
{
  frame = 0;
  state = -2;
  setSequence(sequences[type], state);
  
  if (state == stoppedState) {
    if (price > 0) {
      popup.spawnText(0, 4, posX, posY, baseY, posY, "" + price, type);
    }
  }
}

/**
  移動量の設定
  @param x, y, grv 変化量
*/
private void setMotion(int x, int y, int grv)
{
  flag  = x;
  level  = y;
  damage  = grv;
}

/**
  シーケンスの設定
  @param seq シーケンスのID
*/
private void setSequence(short[][] seq, int index)
{
  if (index >= 0) {
    currentSeq = seq[index];
  }
}

/**
  最高点と時間の計算
  @param y   1ステップごとの加速度の増分
  @param stp 到達する高さ
  @return 終点の座標に到達するための加速度 
*/
private int computeArc(int y, int stp)
{
  // Each step adds y to accel and accel to the height until the height reaches stp; stepCount
  // grows by two per step.
  stepCount = 0;
  int grv = 0;
  int accel = 0;
  while (grv < stp) {
    accel += y;	
    grv += accel;
    stepCount += 2;
  }
  return -accel;
}
  
/**
  描画
  @param gb グラフィックオブジェクト
*/
public final void paint(Graphics gb)
{  
  if (state != stoppedState) {
    drawShadow(gb);
    drawSprite(gb);
    frame++;
    if (frame >= currentSeq.length) {
      frame = 0;
    }
  }
  
  if (state != -1) {
    if (popup.state != -1) {
      popup.render(gb);
    }
  }  
}

/**
  定期処理
*/
public final void update()
{    
  if (state != stoppedState) {
    posY += level;
    // posX and baseY change only when GameCanvas.isWithinCamera and isInView accept the new
    // values.
    if (GameCanvas.isWithinCamera(posX, flag)) {
      posX += flag;
    }
    if (GameCanvas.isInView(baseY + damage)) {
      baseY += damage;
    }
    setMotion(flag, level + jumpSteps, damage);
    // posY is the height relative to baseY and is negative in the air. At 0 it is clamped and all
    // drift stops, and because the clamp repeats every tick, the growing fall speed never takes it
    // below the ground.
    if (posY >= 0) {
      posY = 0;
      flag = 0;
      damage = 0;
    }
  }
  if (state != -1) {
    if (popup.state != -1) {
      popup.update();
    }
    if (popup.state == stoppedState) {
      popup.state = -1;
      state = -1;
    }
  }
  // After 200 updates the effect is retired even if finish() was never called.
  lifeTime--;
  if (lifeTime <= 0) {
    lifeTime = 0;
    state = -1;
  }
}
  
/**
  スプライトの描画
  @param gb グラフィックオブジェクト
*/
private void drawSprite(Graphics gb)
{
  
  // 描画
  if (frame >= 0) {
    short frame = currentSeq[this.frame];
    short[] partFrags = partDefs[type][frame];
    for (int i = 0; i < partFrags.length >> 2; i++) {
      short frameNo = partFrags[(i << 2) + 1];
      int prNo = Math.abs(frameNo);
      short[] prec = frames[type][prNo - 1];
      int flip = -1;
      short flipValue = partFrags[(i << 2) + 1];
      if (flipValue > 0) {
        flip = 0; 
      }
      else if (flipValue < 0) {
        flip = 1;  
      }
		
      short imageNo = partFrags[i << 2];
      Image image = goodImages[imageNo];
      if (image != null) {
        GraphicsUtil.drawFrameFlipped(gb, prec,
          posX - GameCanvas.cameraX - partFrags[(i << 2) + 2] - prec[2],
          baseY + posY - GameCanvas.cameraY + partFrags[(i << 2) + 3],
          flip, image);
      }
      else {
        System.out.println("5PIC NOT EXIST ERROR = " + partFrags[i << 2]);
      }
    } 
  }
} 

/**
  影の描画
  @param gb グラフィックオブジェクト
*/
private void drawShadow(Graphics gb)
{    
  gb.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  gb.setColor(0x000000);
  // Black 20 by 6 ellipse centred on posX just above baseY; the clip is reset first so that
  // earlier clipping cannot cut it off.
  gb.fillArc(posX - 10 - GameCanvas.cameraX, baseY - 6 - GameCanvas.cameraY, 20, 6, 0, 360);
}
    
/**
  座標の取得
  @return ヒットポイントの座標
*/
public final int[] getBounds()
{
  int[] rect = boxes[type];
  // The hit box is the type's offset and size applied at the current height, with baseY added as
  // a fifth value.
  return new int[] { posX + rect[0], baseY + (posY + rect[1]), rect[2], rect[3], baseY };
}

/**
  生存判定
*/
public final boolean isAlive()
{
  if (state != -1) {
    return true;
  }
  return false;
}

/**
  アイテムデータ読込み
*/
public static void loadData()
{
  try {
    
    // The stream holds three tables of shorts and one table of ints. Each table is a count
    // followed by its rows, and each row has its own length prefix, so the tables must be read in
    // exactly this order.
    DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/good"));
    
    frames = new short[dis.readInt()][][];
    for (int i = 0; i < frames.length; i++) {
      frames[i] = new short[dis.readInt()][];
      for (int j = 0; j < frames[i].length; j++) {
        frames[i][j] = new short[dis.readInt()];
        for (int k = 0; k < frames[i][j].length; k++) {
          frames[i][j][k] = dis.readShort();
        }
      }
    }
    
    partDefs = new short[dis.readInt()][][];
    for (int i = 0; i < partDefs.length; i++) {
      partDefs[i] = new short[dis.readInt()][];
      for (int j = 0; j < partDefs[i].length; j++) {
        partDefs[i][j] = new short[dis.readInt()];
        for (int k = 0; k < partDefs[i][j].length; k++) {
          partDefs[i][j][k] = dis.readShort();
        }
      }
    }
    
    sequences = new short[dis.readInt()][][];
    for (int i = 0; i < sequences.length; i++) {
      sequences[i] = new short[dis.readInt()][];
      for (int j = 0; j < sequences[i].length; j++) {
        sequences[i][j] = new short[dis.readInt()];
        for (int k = 0; k < sequences[i][j].length; k++) {
          sequences[i][j][k] = dis.readShort();
        }
      }
    }
  
    boxes = new int[dis.readInt()][];
    for (int i = 0; i < boxes.length; i++) {
      boxes[i] = new int[dis.readInt()];
      for (int j = 0; j < boxes[i].length; j++) {
        boxes[i][j] = dis.readInt();
      }
    }
    dis.close();
  }
  catch (Exception e) {
    System.out.println("load_Goods_Data_error" + e);
  }
  System.out.println("goodData success");
  // Images that are already loaded are kept, so repeated calls fill only the empty slots.
  for (int i = 0; i < goodImages.length; i++) {
    if (goodImages[i] == null) {
      goodImages[i] = GraphicsUtil.loadImage("/goods/" + i + ".png");
    }
  }
		
}

}
