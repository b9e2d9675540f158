public class DataLoader implements Runnable {

    public static boolean busy;
    public static int step;

    /**
     * Only step 4 does any loading; every other step just clears busy. If an exception reaches the
     * catch, busy stays true.
     */
    public final void run() {
        try {
            switch (DataLoader.step) {
                case 4:
                    // A collection runs between loads to free each loader's temporary buffers
                    // before the next allocation, which keeps peak heap use down.
                    System.gc();
                    Game.prepareState();
                    Game.resetState();
                    System.gc();
                    // A new game loads a smaller set. StageTable supplies the enemy rows in place
                    // of Enemy.loadData, and Trap and Building data are not loaded.
                    if (Game.newGame) {
                        Actor.loadData();
                        System.gc();
                        StageTable.load();
                        System.gc();
                        Game.levelData.load(Game.levelIndex);
                        System.gc();
                        Actor.loadImages();
                        System.gc();
                        Effects.loadData();
                        System.gc();
                        Effect.loadData();
                        System.gc();
                        SpawnData.loadData();
                        System.gc();
                        Game.loadData();
                        System.gc();
                        break;
                    }
                    System.gc();
                    Actor.loadData();
                    System.gc();
                    Enemy.loadData(Stages.names[Game.stageIndex] + Game.levelIndex);
                    System.gc();
                    Game.levelData.load(Game.levelIndex);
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
                    Levels.loadData();
                    System.gc();
                    Game.loadData();
                    System.gc();
                    break;
            }
            DataLoader.busy = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
