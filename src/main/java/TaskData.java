/*
 * Loads task strings from /res/data/task as a count then that many modified UTF-8 strings; on
 * failure it prints an error, keeping strings already read.
 */
import java.io.DataInputStream;

public class TaskData {
    public static String tasks[] = null;

    public static void loadTasks() {
        try {
            DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/task"));
            tasks = new String[dis.readInt()];
            for (int i = 0; i < tasks.length; i++) {
                tasks[i] = dis.readUTF();
            }
            dis.close();
        } catch (Exception e) {
            System.out.println("load_Task_Data_error" + e);
        }
    }
}
