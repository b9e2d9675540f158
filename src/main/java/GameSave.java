/*
 * Serializes game state into RecordStore records with DataOutputStream and restores it field by
 * field, in the same order, with DataInputStream. The "cgw" store holds the ranking scores,
 * current level and ranking names. The "ZD" store holds the role, seed, timers, player stats, bag
 * counts, level, stage and position. Each save adds a record to an empty store, or otherwise
 * overwrites record 1, which is the id each read fetches. Every method returns false after
 * printing the exception and closing the store; reads assign static fields as they go, so a
 * failure midway leaves them partly updated.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class GameSave {

	/**
	 * Writes one int per rankScores entry, then currentLevel, the rankNames count and each name in
	 * modified UTF-8; readNames must consume exactly this order. For example, 5 scores and 5 names
	 * take 5*4+4+4 bytes, plus 2+encoded length bytes per name.
	 */
	public static boolean saveNames() {
		System.out.println("<saveName>");
		RecordStore recordStore = null;
		byte[] bNameData;
		try {
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			DataOutputStream outputData = new DataOutputStream(byteArray);
			// 保存各道具数量
			for (int i = 0; i < GameCanvas.rankScores.length; i++) {
				outputData.writeInt(GameCanvas.rankScores[i]);
				System.out.println("MyCanvas.numB[i] = "
						+ GameCanvas.rankScores[i]);
			}

			//存储当前章节进度
			outputData.writeInt(GameCanvas.currentLevel);

			// 保存存档名字，// 保存数组长度.
			outputData.writeInt(GameCanvas.rankNames.length);
			// 保存存档名字，保存数组内容.
			for (int i = 0; i < GameCanvas.rankNames.length; i++) {
				// writeUTF throws on a null name or an encoding longer than 65535 bytes, which
				// ends in the catch and returns false.
				outputData.writeUTF(GameCanvas.rankNames[i]);
				System.out.println("MyCanvas.name[i] = "
						+ GameCanvas.rankNames[i]);
			}

			// 保存数据
			bNameData = byteArray.toByteArray();
			//关闭数据流
			byteArray.close();
			// Both streams wrap an in-memory array that was already copied by toByteArray, so
			// closing them here loses nothing.
			outputData.close();

			
			// Passing true creates the store when it does not exist yet.
			recordStore = RecordStore.openRecordStore("cgw", true);
			
			// 记录存与否
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(bNameData, 0, bNameData.length);
			} else {
				recordStore.setRecord(1, bNameData, 0, bNameData.length);
			}
			
			recordStore.closeRecordStore();
			
			return true;
		}catch (Exception e) {
			System.out.println("save game err--------" + e);
			// recordStore is still null if opening failed; close skips a null store.
			close(recordStore);
			return false;
		}

	}

	/**
	 * Reads the saveNames layout. rankScores keeps its current length and is filled in place, so
	 * it must be as long as when it was saved, since that count is not stored. rankNames is
	 * replaced by a new array sized by the stored count.
	 */
	public static final boolean readNames() {
		System.out.println("<readName>");
		RecordStore recordStore = null;
		int debug = 0;
		try {
			ByteArrayInputStream byteArrayInput;
			DataInputStream inputData;

			// With false, a missing store makes openRecordStore throw
			// RecordStoreNotFoundException, which reaches the catch and returns false.
			recordStore = RecordStore.openRecordStore("cgw", false);

			if(null == recordStore) {
				return false;
			}
			
			byteArrayInput = new ByteArrayInputStream(recordStore
					.getRecord(1));
			inputData = new DataInputStream(byteArrayInput);

			//readName
			debug = 1;
			for (int i = 0; i < GameCanvas.rankScores.length; i++) {
				GameCanvas.rankScores[i] = inputData.readInt();
				System.out.println("MyCanvas.numB[i] = "
						+ GameCanvas.rankScores[i]);
			}
			
			//读取章节进度
			GameCanvas.currentLevel = inputData.readInt();
			
			// 读取数组长度
			int count = inputData.readInt();;
			//读取数组内容
			GameCanvas.rankNames = new String[count];
			// A negative stored count throws at array creation, before rankNames is replaced.
			for (int i = 0; i < GameCanvas.rankNames.length; i++) {
				GameCanvas.rankNames[i] = inputData.readUTF();
				System.out.println("MyCanvas.name[i] = "
						+ GameCanvas.rankNames[i]);
			}
			//关闭所有流
			byteArrayInput.close();
			inputData.close();
			
			recordStore.closeRecordStore();
			
			return true;
		} catch (Exception e) {
			System.err.println("E: " + e + " debug=" + debug);
			close(recordStore);
		}
		return false;
	}


	/**
	 * Writes ints in this order: role, seed, startTime, elapsedTime, seven player stat values, one
	 * per bagCounts slot, currentLevel, stageIndex twice, then posX. readGame reads the same
	 * sequence, so the two methods must change together.
	 */
	public static boolean saveGame() {
		System.out.println("<saveGame>");
		RecordStore ZDName = null;
		byte[] ZDData;
		try {
			// 保存存档数据
			ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
			DataOutputStream outputData = new DataOutputStream(byteArrayOutput);
			outputData.writeInt(Actor.role);
			// seed
			outputData.writeInt(GameCanvas.seed);
			// 各种用到的到现时间的时间换算值
			outputData.writeInt(GameCanvas.startTime);
			outputData.writeInt(GameCanvas.elapsedTime);
			// 保存玩家角色的当前血量，最大值
			outputData.writeInt(GameCanvas.player.getHp()); // 当前血量
			outputData.writeInt(GameCanvas.player.getMaxHp()); // 最大血量
			outputData.writeInt(GameCanvas.player.getMana()); // 魔法值
			outputData.writeInt(GameCanvas.player.getMaxHp());
			outputData.writeInt(GameCanvas.player.getHp());
			outputData.writeInt(GameCanvas.player.getMaxEnergy());
			outputData.writeInt(GameCanvas.player.getEnergy()); // 怒气值
			System.out.println("dander="
					+ GameCanvas.player.getEnergy());
			System.out.println("maxDander="
					+ GameCanvas.player.getMaxEnergy());
			// 当前武器数量，武器开关
			for (int i = 0; i < GameCanvas.bagCounts.length; i++) {
				outputData.writeInt(GameCanvas.bagCounts[i]);
			}
			
			//存储当前章节进度
			outputData.writeInt(GameCanvas.currentLevel);
			
			//读档到哪个地图，保存到哪个地图
			outputData.writeInt(GameCanvas.stageIndex);
			outputData.writeInt(GameCanvas.stageIndex);
			outputData.writeInt(GameCanvas.player.posX);

			// 保存数据
			ZDData = byteArrayOutput.toByteArray();
			// 关闭数据流
			byteArrayOutput.close();
			outputData.close();

			// 存档数据
			ZDName = RecordStore.openRecordStore("ZD", true);
			if (ZDName.getNumRecords() == 0) {
				ZDName.addRecord(ZDData, 0, ZDData.length);
			} else {
				ZDName.setRecord(1, ZDData, 0, ZDData.length);
			}
			// 关闭存档
			ZDName.closeRecordStore();

			return true;
		} catch (Exception e) {
			System.out.println("save game err--------" + e);
			close(ZDName);
			return false;
		}
	}

	/**
	 * Requires GameCanvas.player to exist; otherwise the first setter throws into the catch after
	 * role, seed and both timers have already been assigned.
	 */
	public static final boolean readGame() {
		System.out.println("<readGame>");
		RecordStore recordStore = null;
		int debug = 0;
		try {
			ByteArrayInputStream byteArray;
			DataInputStream inputData;
			recordStore = RecordStore.openRecordStore("ZD", false);

			if(null == recordStore) {
				return false;
			}
			
			byteArray = new ByteArrayInputStream(recordStore.getRecord(1));
			inputData = new DataInputStream(byteArray);

			//read Data
			debug = 1;
			Actor.role = inputData.readInt();
			// seed
			GameCanvas.seed = inputData.readInt();
			// 各种用到的到现时间的时间换算值
			GameCanvas.startTime = inputData.readInt();
			GameCanvas.elapsedTime = inputData.readInt();
			// 读取玩家角色的当前血量，最大值
			GameCanvas.player.setHp(inputData.readInt());
			GameCanvas.player.setMaxHp(inputData.readInt());
			GameCanvas.player.setMana(inputData.readInt());
			GameCanvas.player.setMaxHp(inputData.readInt());
			GameCanvas.player.setHp(inputData.readInt());
			System.out.println("--blood="
					+ GameCanvas.player.getHp());
			System.out.println("--maxblood="
					+ GameCanvas.player.getMaxHp());
			GameCanvas.player.setMaxEnergy(inputData.readInt());
			GameCanvas.player.setEnergy(inputData.readInt());
			System.out.println("--dander="
					+ GameCanvas.player.getEnergy());
			System.out.println("--maxDander="
					+ GameCanvas.player.getMaxEnergy());
			// 当前武器数量，武器开关
			for (int i = 0; i < GameCanvas.bagCounts.length; i++) {
				GameCanvas.bagCounts[i] = inputData.readInt();
			}
			
			//存储当前章节进度
			GameCanvas.currentLevel = inputData.readInt();
			
			//读档到哪个地图，保存到哪个地图
			 GameCanvas.stageIndex = inputData.readInt();
			 GameCanvas.stageIndex = inputData.readInt();
			 GameCanvas.player.posX = inputData.readInt();

			byteArray.close();
			inputData.close();
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			System.err.println("E: " + e + " debug=" + debug);
			close(recordStore);
			return false;
		}
	}

	/**
	 * Closes a store that a failed save or read left open; a store that is not open is ignored.
	 */
	private static void close(RecordStore recordStore) {
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

}
