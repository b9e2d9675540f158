/*
 * Animates and moves short-lived background creatures, each behaving by its animalType, for
 * GameCanvas. start() picks the creature, its sequence and its motion; update() runs that type's
 * behaviour once per tick; paint() draws the current frame and then advances frameIndex, so
 * animation speed follows paint calls. The static tables are chained:
 * frameTable[animalType][state] lists frame numbers, each frame number picks a row of
 * partFrames[animalType], and each part in that row points into partRects[animalType]. State -1
 * marks the slot inactive, which paint() skips and isAlive() reports.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Levels extends Sprite
{    
// フレームテーブル

private static short[][][] frameTable = {
  {
    { 0, 1, 2, 3 }
  },
  {
    { 0, 1, 1, 1, 2, 2, 2 }, { 0, 0, 0 }, { }
  },
  {
    { 2, 3, 4, 5, 2, 3, 4, 5, 2, 3, 4, 5, 2, 3, 4, 5, 2, 3, 4, 5 }, { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { }
  }, 
  {
    { 4, 5, 6 }, { 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1 } 
  }, 
  {
    { 0, 1, 2 }, { }, { }
  }
};
   
// パーツ矩形テーブル
private static short[][][] partRects = {
  {
	{ 0, 0, 48, 20 }, { 48, 0, 48, 20 }, { 96, 0, 20, 9 }, { 96, 9, 20, 16 }, { 0, 20, 48, 20 }, { 48, 20, 48, 20 }, { 96, 25, 20, 9 }
  }, 
  {
    { 0, 0, 461, 43 }
  },
  {
	{ 0, 0, 38, 165 }
  }, 
  {
    { 0, 0, 32, 26 }, { 32, 0, 32, 26 }, { 64, 0, 32, 26 }
  }
};

// パーツフレーム
private static short[][][] partFrames = {
  {
    { 0, 4, 15,-27, 0, 3,-25,-29, 0, 7,-5,-29, 0,1,-25,-20 }, 
    { 0, 4, 15,-27, 0, 3,-25,-29, 0, 7,-5,-29, 0,2,-25,-20 }, 
    { 0, 4, 15,-27, 0, 3,-25,-29, 0, 7,-5,-29, 0,5,-25,-20 },
    { 0, 4, 15,-27, 0, 3,-25,-29, 0, 7,-5,-29, 0,6,-25,-20 }
  }, 
  {
    { 1, 1,-232,-43 }
  },
  {
    { 2, 1,-18,-165 }
  }, 
  {
    { 3, 1,-16,-26 }, { 3, 2,-16,-26 }, { 3, 3,-16,-26 }
  }
};

// データ

private int direction;
private int animalType;
private int frameIndex;
private int posX2;
private int offsetY;
int posY2;
private int speedX;
private int accel;
private int gravity;
private int extraSpeed;

private static Image[] images = new Image[4];

// キャラクタ画像フレームリスト
private short[] frames;

/**
  当たり判定用矩形
*/
static final int[][][] hitBoxes;

static {
  hitBoxes = new int[][][] {
    { },
    { },
    {     
      { 0, 250, 0, 250, 4, 0, 0, 250, 0, 0 }
    }, 
    { }, { }, { }, { }, { }, { }, { }, { }, { }, 
    { }, { }, { }, { }, { }, { }, { }, { }, { }
  };
}

/**
  コンストラクタ
*/
public Levels()
{
  state = -1;
}

/**
  エフェクト生成
  @param animal    生き物タイプ
  @param x,y       生成位置座標
  @param dir       移動方向
  @param seq       スタート状態
*/
public final void start(int slot, int animal, int seq, int x, int offY, int y, int speed, int accel, int gravity, int dir)
{     
  System.out.println("typehhhhhhhhhhhh   ==" + animalType);
  frameIndex = 0;
  this.slot = slot;
  animalType = animal;
  state = seq;
  posX2 = x;
  offsetY = offY;
  posY2 = y;
  direction = dir;
  setVelocity(speed, accel, gravity);
  extraSpeed = 2;
  frames = frameTable[animalType][state];
}

/**
  シーケンスセット
  @param seq シーケンスID
*/
private void setSequence(int seq)
{
  frameIndex = 0;
  state = seq;
  frames = frameTable[animalType][state];
}

/**
  移動量設定
  @param x, y, grv 変化量
*/
private void setVelocity(int speed, int accel, int gravity)
{
  // Only the magnitude of speed is kept: direction 0 makes the step negative and any other
  // direction makes it positive, so update() can pass speedX back in and have the sign derived
  // again.
  if (direction == 0) {
    speedX = -Math.abs(speed);
  }
  else {
    speedX = Math.abs(speed);
  }
  this.accel = accel;			// 加速度
  this.gravity = gravity;		// 重力の加速度
}

/**
  移動
*/
private void move()
{
  offsetY += accel;
  if (state != 1) {
    posX2 += speedX;
    posY2 += gravity;
  }
}

/**
  描画
  @param gb グラフィックオブジェクト
*/
public final void paint(Graphics gb)
{  
  
  if (state == -1) {
    return;
  }
  
  if (frameIndex >= 0) {
    short frame = frames[frameIndex];
    // A frame row holds groups of four shorts: image index, a signed part number whose absolute
    // value is a 1-based partRects row and whose sign picks the flip flag, then x and y offsets.
    // Type 0 frames draw four parts; the others draw one.
    short[] partFrags = partFrames[animalType][frame];
    // Four shorts per part, so the part count is the length shifted right by two, and i << 2 is
    // where part i starts.
    for (int i = 0; i < partFrags.length >> 2; i++) {
      short frameNo = partFrags[(i << 2) + 1];
      int prNo = Math.abs(frameNo);
      short[] prec = partRects[animalType][prNo - 1];
      int flip = -1;
      short flipValue = partFrags[(i << 2) + 1];
      if (flipValue > 0) {
        flip = 0; 
      }
      else if (flipValue < 0) {
        flip = 1;  
      }
		
      short imageNo = partFrags[i << 2];
      Image image = images[imageNo];
      if (image != null) {
        switch (direction) {
          case 0:
            // Facing direction 0, the x offset and prec[2] are both subtracted, so parts sit
            // mirrored about posX2 compared with direction 1.
            GraphicsUtil.drawFrameFlipped(gb, prec,
              posX2 - GameCanvas.cameraX - partFrags[(i << 2) + 2] - prec[2],
			  posY2 + offsetY - GameCanvas.cameraY + partFrags[(i << 2) + 3],
			  flip, image);
            break;
          case 1:
            GraphicsUtil.drawFrame(gb, prec,
              posX2 - GameCanvas.cameraX + partFrags[(i << 2) + 2],
              posY2 + offsetY - GameCanvas.cameraY + partFrags[(i << 2) + 3],
              flip, image);
            break;
        } 
      }
      else {
        System.out.println("2PIC NOT EXIST ERROR = " + partFrags[i << 2]);
      }
    } 
  }
  frameIndex++;
  if (frameIndex >= frames.length) {
    frameIndex = 0;
  }
}
   
/**
  定期処理
*/
public final void update()
{
  switch (animalType)
  {
      
  case 0:
    move();
    setVelocity(speedX, accel, gravity);
    // More than 50 pixels beyond either camera edge deactivates the creature.
    if ((posX2 > GameCanvas.cameraX + GameCanvas.screenWidth + 50) || (posX2 < GameCanvas.cameraX - 50)) {
      state = -1;
    }
    break;
      
  case 1:
    move();
    setVelocity(speedX, accel + extraSpeed, gravity);
    // Reaching offsetY 0 counts as a landing, and a new hop starts. The loop ends with vj = 4 (k
    // goes 0, 2, 6), so the hop uses speed 4, accel -4 and no gravity; with accel growing by 2 per
    // tick, offsetY then runs -4, -6, -6, -4, 0 and lands again after five ticks.
    if (offsetY >= 0) {
      offsetY = 0;
      accel = 0;
      setSequence(1);
      int tmOffsetY = extraSpeed;
      int vj = 0;
      // 移動量の累計が 5 に達するまで速度を加算する
      for (int k = 0; k < 5; k += vj) {
        vj += tmOffsetY;
      }
      setVelocity(4, -vj, 0);
      setSequence(0);
    }
    if ((posX2 > GameCanvas.cameraX + GameCanvas.screenWidth + 50) || (posX2 < GameCanvas.cameraX - 50)) {
      state = -1;
    }
    break;
      
  case 2:
    if (frameIndex >= frames.length - 1) {
      setSequence(GraphicsUtil.randomInt(2));
    }
    switch (state) {
      case 0:
        // On level 0 the creature patrols: once it is 50 pixels past the edge it is heading for,
        // it turns round and comes back at a new height of 110 plus GraphicsUtil.randomInt(80).
        // The return skips move(), so offsetY and gravity stay unchanged.
        if (GameCanvas.currentLevel == 0) {
        	if (direction == 1) {
        		posX2 += speedX;
            if (posX2 > GameCanvas.cameraX + GameCanvas.screenWidth + 50) {
	            posY2 = GraphicsUtil.randomInt(80) + 110;
	            speedX = -speedX;
	            direction = 0;
	          }
          }
          else {
						posX2 += speedX;
            if (posX2 < GameCanvas.cameraX - 50) {            
	            posY2 = GraphicsUtil.randomInt(80) + 110;
	            speedX = -speedX;
	            direction = 1;
   	        }
	        }
          return;
        } 
        move();
        if (posX2 < GameCanvas.cameraX - 50) {
          state = -1;
        }
        break;
      case 1:
        return;
    }
    break;
      
  case 3:
    switch (state) {
      case 0:
        move();
        if ((posX2 > GameCanvas.cameraX + GameCanvas.screenWidth + 50) || (posX2 < GameCanvas.cameraX - 50)) {
          state = -1;
        }
        break;
      case 1:
      case 2:
        if (frameIndex >= frames.length - 1) {
          setSequence(GraphicsUtil.randomInt(2) + 1);
          return;
        }
        break;
    }
    break;
  case 4:
    move();
    // While GameCanvas.cameraFree is set, the creature follows a point 30 pixels inside the right
    // screen edge: beyond that point it stops and faces direction 1, before it it moves at speed
    // 9, and it is always pulled back to at least 20 pixels inside the edge.
    if (GameCanvas.cameraFree) {
    	if (posX2 > (GameCanvas.cameraX + GameCanvas.screenWidth - 30)) {
    		direction = 1;
    		setVelocity(0, 0, 0);
    	}
    	else if (posX2 < (GameCanvas.cameraX + GameCanvas.screenWidth - 30)) {
    		setVelocity(9, 0, 0);
    	}
      if (posX2 + 20 > GameCanvas.cameraX + GameCanvas.screenWidth) {
      	posX2 = GameCanvas.cameraX + GameCanvas.screenWidth - 20;
        direction = 0;
      }
      return; 
    }
    // Otherwise it rises: with accel -8, offsetY drops 8 per tick, so from 0 it reaches -152 on
    // the 19th tick and the creature is removed.
    setVelocity(1, -8, 0);
    if (offsetY <= -150) {
      state = -1;
    }
    break;   

  } 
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
  キャラ画像の読み込み
*/
public static void loadImages()
{
  for (int i = 0; i < images.length; i++) {
    images[i] = GraphicsUtil.loadImage("/animal/A" + i + ".png");
  }
}

}
