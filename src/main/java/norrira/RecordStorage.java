package norrira;

import javax.microedition.rms.RecordStore;

public class RecordStorage {

    static RecordStore store;

    // save the stage records; an existing record is overwritten only
    // if the current value at stageIndex is higher than the stored one
    public static void saveIfHigher(int stageIndex) {
        try {
            store = RecordStore.openRecordStore("data", true);
            if (store.getNumRecords() < 1) {
                store.addRecord(GameCanvas.savedStages, 0, GameCanvas.savedStages.length);
            } else {
                // If the stored record is shorter than stageIndex, the index error is caught below
                // and nothing is written.
                byte[] stored = store.getRecord(1);
                if (GameCanvas.savedStages[stageIndex] > stored[stageIndex]) {
                    store.setRecord(1, GameCanvas.savedStages, 0, GameCanvas.savedStages.length);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // load the stored stage records
    public static void loadData() {
        try {
            store = RecordStore.openRecordStore("data", false);
            GameCanvas.savedStages = store.getRecord(1);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // set all data to zero and store it
    public static void resetData() {
        for (int i = 0; i < GameCanvas.savedStages.length; i++) {
            GameCanvas.savedStages[i] = 0;
        }

        try {
            store = RecordStore.openRecordStore("data", true);
            if (store.getNumRecords() < 1) {
                store.addRecord(GameCanvas.savedStages, 0, GameCanvas.savedStages.length);
            } else {
                store.setRecord(1, GameCanvas.savedStages, 0, GameCanvas.savedStages.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
