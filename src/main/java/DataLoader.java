/**
 * Background task that swaps resident game data and clears busy when it finishes. Only step 4 does
 * any work: it frees main menu images and actor data, then loads either the battle set, which
 * includes the fixed StageTable and neither traps nor buildings, or the stage set chosen from the
 * current level and stage index.
 */
public class DataLoader implements Runnable {

    public static boolean busy;
    public static int step;

    public final void run() {
        try {
            switch (DataLoader.step) {
                case 4:
                    // Collection is requested between loads so memory released by one step can be
                    // reclaimed before the next allocates.
                    System.gc();
                    GameCanvas.unloadMainMenuImages();
                    Actor.unloadData();
                    System.gc();
                    if (GameCanvas.inBattle) {
                        Actor.loadData();
                        System.gc();
                        StageTable.load();
                        System.gc();
                        GameCanvas.map.loadStage(GameCanvas.stageIndex);
                        System.gc();
                        Actor.loadImages();
                        System.gc();
                        Effects.loadData();
                        System.gc();
                        Effect.loadData();
                        System.gc();
                        SpawnData.loadData();
                        System.gc();
                        GameCanvas.loadStatusImages();
                        System.gc();
                        break;
                    }
                    System.gc();
                    Actor.loadData();
                    System.gc();
                    // The enemy resource index is the level's offset plus the stage index within
                    // that level.
                    Enemy.loadData(Texts.stageLevelOffsets[GameCanvas.currentLevel] + GameCanvas.stageIndex);
                    System.gc();
                    GameCanvas.map.loadStage(GameCanvas.stageIndex);
                    System.gc();
                    Actor.loadImages();
                    System.gc();
                    Effect.loadData();
                    System.gc();
                    Trap.loadData();
                    System.gc();
                    Building.loadData();
                    System.gc();
                    Effects.loadData();
                    System.gc();
                    NpcSprite.loadImages();
                    System.gc();
                    SpawnData.loadData();
                    System.gc();
                    Levels.loadImages();
                    System.gc();
                    GameCanvas.loadStatusImages();
                    System.gc();
                    break;
            }
            // Reached for every step value, but skipped when a load throws, so busy then keeps its
            // earlier value.
            DataLoader.busy = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
