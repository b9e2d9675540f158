/**
 * Fixed enemy table of fifteen rows; load hands this same array to Enemy, so changes made through
 * Enemy.enemyInfo alter it.
 */
public class StageTable {
    private static short stageData[] = {
            4, 1, 1, 1, 200, 0 , 202, 300, -1, 300,
            4, 1, 1, 1, 200, 0 , 243, 300, -1, 300,
            4, 1, 1, 1, 200, 0 , 282, 300, -1, 300,
            4, 4, 1, 1, 300, 0 , 202, 300, -1, 300,
            6, 4, 1, 1, 300, 0 , 243, 300, -1, 300,
            5, 4, 1, 1, 300, 0 , 282, 300, -1, 300,
            5, 2, 2, 1, 244, -221, 240, 300, -1, 600,
            5, 1, 2, 1, 244, 0, 293, 300, -1, 600,
            5, 2, 2, 1, 262, -221, 202, 300, -1, 600,
            5, 2, 2, 1, 303, -221, 232, 300, -1, 600,
            5, 2, 2, 1, 331, -221, 201, 300, -1, 600,
            5, 1, 2, 1, 363, 0, 230, 300, -1, 600,
            5, 2, 2, 1, 398, -221, 198, 300, -1, 600,
            5, 1, 2, 1, 423, 0, 293, 300, -1, 600,
            5, 1, 2, 1, 436, 0, 242, 300, -1, 600,

    };

    public static void load() {
        // The skip count of 10 equals the number of values in each row of stageData.
        Enemy.skipCount = 10;
        Enemy.enemyInfo = stageData;
    }
}
