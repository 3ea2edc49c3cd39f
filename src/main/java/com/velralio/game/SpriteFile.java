/*
 * Holds the data types that loadSpriteSheet fills from a binary resource, plus SpriteLoader, which
 * keeps sheets in a 100-entry slot table. All of them are inner classes, so each instance is
 * created from an enclosing SpriteFile, such as a Graphics.
 */
package com.velralio.game;

public class SpriteFile {
	
	public final class SpriteSheet
    {
     
        /**
         * The reader always reads exactly this many cells per sequence, 5 shorts each, whatever
         * the sheet holds.
         */
        public static final byte MAX_CELLS=8; 
            public Point[] points;
            public Box[] boxes ;

            public int boxCount;

			public int sequenceCount;

			public int pointCount;
          
          public Sequence[] sequences;
            
    }
    
	public final class Sequence
    {
        public final short x, y ; 
        public final short width, height;
       
        public Cell[] cells = new Cell[SpriteSheet.MAX_CELLS];

		public Sequence(short x, short y,
				short width, short height) {
			
			this.x=x;this.y=y;
			this.width=width;this.height=height;
        
		}
    };
    
	public final class Cell
    {
        public final short 
		 x, y, width, height ,  flags;

		public Cell(
                short x, short y, short width, short height, short flags)
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.flags = flags;
        }
    };
 
    public final class Box
    {
        public final short x, y, width, height;

        public Box(short x, short y, short width, short height)
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

    };
    
    public final class Point
    {
        public final short x ,y;
        public Point(short x, short y)
        {
            this.x = x;
            this.y = y;
		
        }
      
    };
   
	public final class Slot {
		public SpriteSheet sheet;
	}
	
	public final class SpriteLoader {
		public final Slot[] slots= new Slot[100];

		public SpriteLoader(Graphics g) {
		}
		
		/**
		 * Empties every occupied slot and drops each sheet's arrays; a sheet whose sequenceCount
		 * is positive must still have its sequences array.
		 */
		public final void clear(){
			for(int i=0;i<100;i++)
				if(slots[i]!=null){
					
					SpriteSheet s=slots[i].sheet;
					
					s.boxes=null;
					s.points=null;
					
					for(int a=0;a<s.sequenceCount;a++)
						s.sequences[a].cells=null;
					
						s.sequences=null;
						
						slots[i].sheet=null;
						slots[i]=null;
						
					}
			
		}
		/**
		 * Always writes slot 0, so each new sheet replaces the previous one; nothing here fills
		 * the other slots.
		 */
		public final void setSheet(SpriteSheet sheet){
			
			if(slots[0] == null)slots[0] = new Slot() ;
			
			slots[0].sheet=sheet;
			
		}
		
	}
 
	public final class FrameInfo {
	
		public int originY; 
		public 	int originX;
		public 			int duration; 
		public int delay;
	
		public SpriteSheet sheetRef;
		 public BitmapSlot image;
		
	}

}
