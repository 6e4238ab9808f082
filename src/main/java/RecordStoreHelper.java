/*
 * Holds fixed layout numbers for a 240 by 320 screen and lookup tables for sprites, coins, menu
 * labels and digits, and keeps int arrays in named RecordStores, one decimal-text record per
 * value. saveIntArray writes values into records 1 to n in array order, and loadIntArray reads the
 * same records back in that order and parses each. Save and load share only the store name, so a
 * store must be written by saveIntArray before loadIntArray can rebuild its array. deleteStore
 * removes a store so the next save or load starts empty.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHelper {
	/**
	 * Width and height are not final; getCoinY reads screenHeight at call time, so changing it
	 * moves coin 0 right away.
	 */
	public static short screenWidth=240;
	public static short screenHeight=320;
	public static final short[][] positions={ { 79,227 },{165,108},{79,86},{24,108}};
	public static final short[][] bounds={{108,217,108,255},{157,175,160,88},{108,133,108,103},{63,175,46,88}};
	/**
	 * Unlike positions and bounds, offsets is not final, so its rows can be replaced at run time.
	 */
	public static short[][] offsets={{1,265},{176,127},{50,92},{54,114}};
	static {
		// Frame grids for the star images; built here but never stored
		byte[][] fullStars={
			{0x00,0x00},{0x0d,0x00},{0x1a,0x00},{0x27,0x00},{0x34,0x00},{0x41,0x00},{0x4e,0x00},{0x5b,0x00},{0x68,0x00},
			{0x00,0x0f},{0x0d,0x0f},{0x1a,0x0f},{0x27,0x0f},{0x34,0x0f},{0x41,0x0f},{0x4e,0x0f},{0x5b,0x0f},{0x68,0x0f},
			{0x00,0x1e},{0x0d,0x1e},{0x1a,0x1e},{0x27,0x1e},{0x34,0x1e},{0x41,0x1e},{0x4e,0x1e},{0x5b,0x1e},{0x68,0x1e},
			{0x00,0x2d},{0x0d,0x2d},{0x1a,0x2d},{0x27,0x2d},{0x34,0x2d},{0x41,0x2d},{0x4e,0x2d}
		};
		byte[][] shadeStars={
			{0x00,0x00},{0x0f,0x00},{0x1e,0x00},{0x2d,0x00},{0x3c,0x00},{0x4b,0x00},{0x5a,0x00},{0x69,0x00},{0x78,0x00},
			{0x00,0x08},{0x0f,0x08},{0x1e,0x08},{0x2d,0x08},{0x3c,0x08},{0x4b,0x08},{0x5a,0x08},{0x69,0x08},{0x78,0x08},
			{0x00,0x10},{0x0f,0x10},{0x1e,0x10},{0x2d,0x10},{0x3c,0x10},{0x4b,0x10},{0x5a,0x10},{0x69,0x10},{0x78,0x10},
			{0x00,0x18},{0x0f,0x18},{0x1e,0x18},{0x2d,0x18},{0x3c,0x18},{0x4b,0x18},{0x5a,0x18}
		};
		byte[][] outStars={
			{0x00,0x00},{0x0a,0x00},{0x14,0x00},{0x1e,0x00},{0x28,0x00},{0x32,0x00},{0x3c,0x00},{0x46,0x00},{0x50,0x00},
			{0x00,0x0b},{0x0a,0x0b},{0x14,0x0b},{0x1e,0x0b},{0x28,0x0b},{0x32,0x0b},{0x3c,0x0b},{0x46,0x0b},{0x50,0x0b},
			{0x00,0x16},{0x0a,0x16},{0x14,0x16},{0x1e,0x16},{0x28,0x16},{0x32,0x16},{0x3c,0x16},{0x46,0x16},{0x50,0x16},
			{0x00,0x21},{0x0a,0x21},{0x14,0x21},{0x1e,0x21},{0x28,0x21},{0x32,0x21},{0x3c,0x21}
		};
	}
	public RecordStoreHelper(){
		
	}
	public final static byte getSlideStep()
	{
		return 11;
	}
	public  static byte getSlideHeight()
	{
		return 58;
	}
	public static byte getZiCropHeight()
	{
		return 20;
	}
	public static byte getZiCropWidth()
	{
		return 38;
	}
	/**
	 * Each valid result gets a new four-value array whose last value is always 0, and results 2, 5
	 * and 7 share one spec; for example result 3 yields {34, 31, 29, 0}.
	 */
	public static short[] getSpriteSpec(byte result) {
		short[] spec=new short[4];
		 switch (result)
		 {
		 case 1:
			 spec[0]=32;spec[1]=31;spec[2]=96;spec[3]=0;
			 break;
         case 2:
         case 5:
         case 7:
        	 spec[0]=33;spec[1]=31;spec[2]=63;spec[3]=0;
             break;
         case 3:
        	 spec[0]=34;spec[1]=31;spec[2]=29;spec[3]=0;
             break;
         case 4:
        	 spec[0]=29;spec[1]=31;spec[2]=0;spec[3]=0;
             break;
         case 8:
        	 spec[0]=31;spec[1]=31;spec[2]=128;spec[3]=0;
            break;
         default:
             System.out.println("形式参数 异常 ");
             // Callers get null for any result other than 1, 2, 3, 4, 5, 7 or 8. Every valid call
             // returns a new array.
             return null;
		 }
		return spec;
	}
	/**
	 * Indices 0 to 3 map to fixed x values, with 0 and 2 sharing 85; any other index gives -1, as
	 * getCoinY does.
	 */
	public static int getCoinX(int index) {
		switch (index)
        {
        case 0:
            return 85;
        case 1:
            return 169;
        case 2:
            return 85;
        case 3:
            return 0;
        default:
            return -1;
        }
	}
	/**
	 * Only index 0 depends on the screen: with screenHeight at 320 it returns 300.
	 */
	public static int getCoinY(int index) {
		switch (index)
        {
        case 0:
            return screenHeight - 20;
        case 1:
        case 2:
        case 3:
            return 0;
        default:
            return -1;
        }
	}
	/**
	 * Each call builds a new two-byte array for index 0, 1 or 2, so callers may change it freely;
	 * any other index returns null.
	 */
	public static byte[] getMenuLabelPos(int index) {
		switch (index)
        {
        case 0:
        	byte[] bytes={0x12,0x14};
            return bytes;
        case 1:
        	byte[] bytes1={0x22,0x30};
            return bytes1;
        case 2:
        	byte[] bytes2={0x21,0x4c};
            return bytes2; 
        }
        return null;
	}
	/**
	 * In each case the second value equals the previous case's second value plus its first, for
	 * example 11 + 6 = 17 for digit 2; an index outside 0 to 9 returns {0, 0} because the new
	 * array starts zero-filled.
	 */
	public static short[] getDigitRect(int i) {
		short[] spec= new short[2];
        switch (i)
        {
        case 0:
        	spec[0]=11;spec[1]=0;
            break;
        case 1:
            spec[0]=6;spec[1]=11;
            break;
        case 2:
            spec[0]=10;spec[1]=17;
            break;
        case 3:
            spec[0]=11;spec[1]=27;
            break;
        case 4:
        	spec[0]=11;spec[1]=38;
            break;
        case 5:
        	spec[0]=11;spec[1]=49;
            break;
        case 6:
        	spec[0]=10;spec[1]=60;
            break;
        case 7:
        	spec[0]=10;spec[1]=70;
            break;
        case 8:
        	spec[0]=11;spec[1]=80;
            break;
        case 9:
        	spec[0]=10;spec[1]=91;
            break;
        } 
        return spec;
	}
	public static void saveIntArray(String name, int[] data) {
		RecordStore rs = null;
		System.out.print("saveData"+name+"\t");
		for(int i=0;i<data.length;i++)
		{
			System.out.print(data[i]+"\t");
		}
		System.out.println();
		try{
			// Opening with create set to true means a missing store is made here instead of
			// failing.
			rs=RecordStore.openRecordStore(name, true);
			// A store holding another number of values is made anew, so no stale value stays
			// behind and none is missing.
			if(rs.getNumRecords()!=0 && rs.getNumRecords()!=data.length)
			{
				rs.closeRecordStore();
				RecordStore.deleteRecordStore(name);
				rs=RecordStore.openRecordStore(name, true);
			}
			// An empty store, whether new or just recreated, gets one appended record per value in
			// array order.
			if(rs.getNumRecords()==0)
			{
				for(int i=0;i<data.length;i++)
				{
					byte[] value=(String.valueOf(data[i])).getBytes();
					rs.addRecord(value, 0, value.length);
				}
			}
			else{
				for(int i=0;i<data.length;i++)
				{
					byte[] value=(String.valueOf(data[i])).getBytes();
					// Records 1..data.length exist here, since the store holds as many values.
					rs.setRecord(i+1, value, 0,value.length);
				}
			}
		}catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}finally{
			if(rs!=null)
			{
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public static int[] loadIntArray(String name) {
		RecordStore rs=null;
		int[] data=null;
		try{
			// Because create is true, an unknown name makes an empty store and the method returns
			// null on the next check.
			rs=RecordStore.openRecordStore(name, true);
			int recordNum= rs.getNumRecords();
			if(recordNum==0)
			{
				return null;
			}
			data=new int[recordNum];
			for(int i=0;i<data.length;i++)
			{
				// Record ids 1 to recordNum are read in order, matching the ids saveIntArray
				// writes with setRecord.
				byte[] b=rs.getRecord(i+1);
				// A NumberFormatException from parseInt is not one of the caught types, so it
				// reaches the caller after finally closes the store.
				data[i]=Integer.parseInt(new String(b));
			}
			System.out.print("getData"+name+"\t");
			for(int i=0;i<data.length;i++)
			{
				System.out.print(data[i]+"\t");
			}
			System.out.println();
		}catch(RecordStoreFullException ex)
		{
			System.out.println(ex.getMessage());
			return null;
		}catch(RecordStoreNotFoundException ex)
		{
			System.out.println(ex.getMessage());
			return null;
		}catch(RecordStoreException ex)
		{
			System.out.println(ex.getMessage());
			return null;
		}finally{
			if(rs!=null)
			{
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}
	public static void deleteStore(String name) {
		// Failures, including an unknown name, are only printed, so the call never throws a
		// RecordStoreException to its caller.
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
