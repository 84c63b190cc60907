/*
 * Keeps four star counts and four unlocked flags and stores them as a single record in the
 * "FlipFlop" record store. save writes the stars and then the flags, adding the record to an empty
 * store or overwriting record 1. load reads them back in the same order; on an empty store it
 * resets to defaults and saves them so the record exists. Every failure is swallowed, and the
 * arrays keep whatever values they held.
 */
package Flip_Flop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class ProgressStore
{
    /**
     * Indexed in step with stars; load's defaults unlock only entry 0.
     */
    boolean[]  unlocked;
    int[]   stars;
    /**
     * Loop counter shared by toBytes and load.
     */
    int        index;
    private boolean firstSave;

    ProgressStore()
    {
        unlocked = new boolean[4];
        stars = new int[4];
    }

    /**
     * Record layout: four big-endian ints, then four one-byte booleans, 20 bytes in all, and load
     * must read in this order. Returns null if writing fails.
     */
    private byte[] toBytes() {
        ByteArrayOutputStream bStream = null;
        byte[] savedBuffer = null;
        DataOutputStream outStream = null;
        try {
            bStream = new ByteArrayOutputStream();
            outStream = new DataOutputStream(bStream);
            for (index = 0; index < stars.length; index++)
            {
                outStream.writeInt(stars[index]);
            }
            for (index = 0; index < unlocked.length; index++)
            {
                outStream.writeBoolean(unlocked[index]);
            }
            savedBuffer = bStream.toByteArray();
        }
        catch (Exception e) {
        } finally {
            try { outStream.close(); } catch (Exception ex) { }
            try { bStream.close(); } catch (Exception ex) { }
        }
        return savedBuffer;
    }

    /**
     * firstSave, set by save, picks addRecord for an empty store; that new record gets ID 1, the
     * ID setRecord and load use afterwards.
     */
    private void writeRecord(RecordStore rs, byte[] data, int recordId) {
        try {
            if (firstSave) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreNotFoundException ex) {
        } catch (Exception ex) {
        }
    }


    public final void save()
    {
        try
        {
            RecordStore rStore = RecordStore.openRecordStore("FlipFlop", true);
            // An empty store means nothing has been saved yet, so writeRecord must add a record
            // rather than overwrite one.
            int recordCount=rStore.getNumRecords();
            if(recordCount <=0)
                this.firstSave=true;
            else
                this.firstSave=false;

            byte[] data = toBytes();
            this.writeRecord(rStore, data, 1);
            rStore.closeRecordStore();
        }
        catch(Exception e)
        {
        }
    }

    public final void load()
    {
        try
        {
            byte[] liveBuffer = null;
            RecordStore rStore = RecordStore.openRecordStore("FlipFlop", true);

            int recordCount = rStore.getNumRecords();
            if(recordCount <= 0)
            {
                // A new store gets defaults: zero stars everywhere and only entry 0 unlocked. The
                // store is closed first because save reopens it, and saving at once means the next
                // load finds record 1.
                rStore.closeRecordStore();
                {
                    for (index = 0; index < stars.length; index++)
                    {
                        stars[index] = 0;
                    }
                    for (index = 1; index < unlocked.length; index++)
                    {
                        unlocked[index] = false;
                    }
                    unlocked[0] = true;
                }
                this.save();
            }
            else {
                liveBuffer = rStore.getRecord(1);
                DataInputStream inputStream = null;
                try {
                    inputStream = new DataInputStream(new ByteArrayInputStream(liveBuffer));

                    // Reads mirror toBytes. If the record is short, reading stops at the
                    // exception, and later entries keep their previous values.
                    for (index = 0; index < stars.length; index++)
                    {
                        stars[index] = inputStream.readInt();
                    }
                    for (index = 0; index < unlocked.length; index++)
                    {
                        unlocked[index] = inputStream.readBoolean();
                    }
                }
                catch (Exception ex) {
                }
                finally {
                    try { inputStream.close(); } catch (Exception ex) { }
                }

                rStore.closeRecordStore();
            }
        }
        catch(Exception e){
        }
    }
}
