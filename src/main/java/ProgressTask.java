// ===========================================================
// Contains functionality shared by all data acquiring / progress bar management methods
// ===========================================================
public final class ProgressTask {

    /**
     * Latest reading for the chosen kind; media kinds store engine position or duration divided by
     * 1000, kind 2 stores a 0 to 100 figure, and kinds 3 and 6 store memory divided by 1024.
     */
    public long value = 0;		// Default to 0
    /**
     * Kept unless update overwrites it: kind 0, kind 3 or 6 in mode 1, kinds 7 to 10 outside mode
     * 2, and kind 12 in mode 1 all refresh it.
     */
    public long total = 10000; 	// Default to 10000
    /**
     * Minimum gap between refreshes for every kind except 0 and 1; the value -1 makes those kinds
     * refresh once and then stop.
     */
    public long interval = -1;	
    private long lastUpdate = 0;
    /**
     * Set after the first refresh when interval is -1, and never cleared, so later update calls
     * return early for throttled kinds.
     */
    private boolean finished = false;
    private String key;
    /**
     * Mode 0 and 2 make isActive false; in mode 2 most kinds store a fixed maximum or total
     * reading in value instead of the live one, and mode 1 also refreshes total.
     */
    public byte mode = 1;
    /**
     * Selects which source update reads, from 0 to 17; kind 1 is never active.
     */
    private byte kind = -1;
    private Session host;
    /**
     * For kinds 0 and 1 this must be an ItemHolder, since update casts it without checking.
     */
    private Object data = null;
    /**
     * Passed to getStreamProgress for kinds 13 and 14 and disposed by release.
     */
    public Resource handle = null;

    /**
     * Constructor
     * @param sess owning session
     * @param kind kind of value tracked
     * @param target item the value is read from
     * @param id key of the item to look up
    */
    public ProgressTask(Session sess, byte kind, Object target, String id) {
        host = sess;
        this.kind = kind;
        data = target;
        key = id;
    }

    /**
     * compute active.
     * @return active
    */
    public final boolean isActive() {
        // Kind 1 is inactive in every mode; any other kind is active unless mode is 0 or 2, so
        // kind 3 with mode 1 returns true.
        switch (kind) {
            case 1:
                return (false);
            default:
                switch (mode) {
                    case 0:
                        return (false);
                    case 2:
                        return (false);
                    default:
                        return (true);
                }
        }
    }
    
    //---------------------------------------------------
    /**
     * Update the progress bar's value and total values
     * according to progress bar type
     * @param now current time, compared with the time of the last update.
     */
    public final void update(int now) {
        Engine engine;

        // Every kind reads through the session, so nothing can be refreshed without it.
        if (host == null) {
            return;
        }

        // These kinds look up their item by key, nothing to do while it is missing
        if ((kind == 7 
                || kind == 8
                || kind == 9
                || kind == 10
                || kind == 12) 
                && (this.key == null || host.findItem(this.key) == null)) {
            return;
        }

        // Kinds 0 and 1 refresh on every call; the rest are throttled, e.g. interval 500 and
        // lastUpdate 1000 skip now 1400 but accept now 1500.
        if (kind != 0 && kind != 1) {
            if (now - this.lastUpdate < this.interval || this.finished) {
                return;
            }
            // With interval -1 the first call gets past the check above for any now of at least
            // -1, and this flag then blocks all later refreshes.
            if (this.interval == -1) {
                this.finished = true;
            }
            // Stored before reading so the next gap is measured from this accepted call.
            this.lastUpdate = now;
        }

        switch (kind) {
            case 0:
            case 1:
                // Unwraps two levels: the ItemHolder's content must be a HolderOne or HolderTwo,
                // whose holder's content is cast to MediaRef; any other shape leaves value and
                // total untouched.
                if ((engine = host.engine) != null) {
                    if (this.data != null) {
                        ItemHolder aholder = (ItemHolder) this.data;
                        ItemHolder ahold = null;
                        if (aholder != null && aholder.content != null) {
                            if (aholder.content instanceof HolderOne) {
                                ahold = ((HolderOne) aholder.content).holder;
                            } else if (aholder.content instanceof HolderTwo) {
                                ahold = ((HolderTwo) aholder.content).holder;
                            }

                            if (ahold != null && ahold.content != null) {
                                // Engine position 65000 gives value 65; only kind 0 also takes
                                // total from the duration, so kind 1 keeps whatever total was set.
                                long position = engine.getPosition(
                                        (MediaRef) ahold.content) / 1000;
                                if (this.kind == 0) {
                                    this.total = engine.getDuration(
                                            (MediaRef) ahold.content) / 1000;
                                }
                                this.value = position;
                            }
                        }
                    }
                }
                return;
            // Load progress is clamped to 0..100, so 130 becomes 100 and -5 becomes 0; mode 2
            // reports 100 without asking the engine.
            case 2:
                switch (this.mode) {
                    case 2:
                        this.value = 100;
                        return;
                    default:
                        if ((engine = host.engine) != null) {
                            int p = engine.getLoadProgress();
                            if (p < 0) {
                                p = 0;
                            } else if (p > 100) {
                                p = 100;
                            }
                            this.value = p;
                            return;
                        }
                        return;
                }
            // Mode 1 stores total memory in total and falls through to the used-memory reading;
            // mode 2 stores total memory in value and stops there.
            case 3:
                switch (this.mode) {
                    case 1:
                        this.total = (int) Runtime.getRuntime().totalMemory() / 1024;
                        break;
                    case 2:
                        this.value = (int) Runtime.getRuntime().totalMemory() / 1024;
                        return;
                }

                // Collecting garbage first makes used memory reflect only live objects, e.g. total
                // 2097152 and free 524288 bytes give value 1536.
                System.gc();
                this.value = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
                return;
            case 4:
                // Kinds 4 and 5 take their value from static size readers, yet still refresh only
                // while the session has an engine.
                if ((engine = host.engine) != null) {
                    this.value = HeapInfo.getSize();
                }
                return;
            case 5:
                if ((engine = host.engine) != null) {
            	   this.value = StorageInfo.getSize();
                }
                return;
            case 6:
                // Integer readings are shifted right by 10, e.g. 2097152 becomes 2048; a String
                // reading yields 0 and any other type leaves the field unchanged; mode 1 sets
                // total then falls through to the current reading.
                switch (this.mode) {
                    case 1:
                        Object totalMemory = null;
                        if ((totalMemory = DeviceInfo.getInstance().getTotal()) instanceof Integer) {
                            this.total = ((Integer) totalMemory).intValue() >> 10;
                        } else if (totalMemory instanceof String) {
                            this.total = 0;
                        }
                        break;
                    case 2:
                        if ((totalMemory = DeviceInfo.getInstance().getTotal()) instanceof Integer) {
                            this.value = ((Integer) totalMemory).intValue() >> 10;
                            return;
                        } else if (totalMemory instanceof String) {
                            this.value = 0;
                            return;
                        }
                        return;
                }
                Object current = null;
                if ((current = DeviceInfo.getInstance().getCurrent()) instanceof Integer) {
                    this.value = ((Integer) current).intValue() >> 10;
                    return;
                } else if (current instanceof String) {
                    this.value = 0;
                }
                return;
            case 7:
                // Counts index 0 is the total and index 1 the value shown; mode 2 shows only the
                // total.
                Stats stats;
                stats = (Stats) host.findItem(this.key);
                long qcount[] = stats.getCounts();
                switch (this.mode) {
                    case 2:
                        this.value = qcount[0];
                        return;
                    default:
                        this.total = qcount[0];
                        this.value = qcount[1];
                        return;
                }
            // Shows the remainder rather than the count itself, e.g. counts 10 and 3 give total 10
            // and value 7.
            case 8:
                stats = (Stats) host.findItem(this.key);
                long ncount[] = stats.getCounts();
                switch (this.mode) {
                    case 2:
                        this.value = ncount[0];
                        return;
                    default:
                    	this.total = ncount[0];
                        this.value = this.total - ncount[1];
                        return;
                }
            // Same layout as kind 7 but over the group counts.
            case 9:
                stats = (Stats) host.findItem(this.key);
                long groups[] = stats.getGroupCounts();
                switch (this.mode) {
                    case 2:
                        this.value = groups[0];
                        return;
                    default:
                        this.total = groups[0];
                        this.value = groups[1];
                        return;
                }
            // Same remainder rule as kind 8 over the group counts.
            case 10:
                stats = (Stats) host.findItem(this.key);
                groups = stats.getGroupCounts();
                switch (this.mode) {
                    case 2:
                        this.value = groups[0];
                        return;
                    default:
                        this.total = groups[0];
                        this.value = this.total - groups[1];
                        return;
                }
            case 11:
            	switch (this.mode) {
	                case 2:
	                    this.value = 100;
	                    return;
	                default:
		                if((engine = host.engine) != null){
		                	this.value = engine.getCompletion();
		                }
			            return;
            	}
	            case 12:
		            // Looks the media item up by key and unwraps it the same way as kinds 0 and 1;
		            // when the engine or media is missing nothing is changed.
		            engine = host.engine;
		            ItemHolder miholder = null;
		            Wrapper iholder = host.findItem(this.key);
		            if (iholder != null) {
		                if (iholder instanceof HolderOne) {
		                    miholder = ((HolderOne) iholder).holder;
		                } else if (iholder instanceof HolderTwo) {
		                    miholder = ((HolderTwo) iholder).holder;
		                }
		            }
		            MediaRef mhandle = miholder == null ? null : (MediaRef) miholder.content;
		            // Mode 2 shows the duration, mode 1 shows position out of duration, and any
		            // other mode shows only the position, all divided by 1000.
		            long pp = 0;
		            switch (this.mode) {
		                case 2:
		                    if (engine != null && mhandle != null) {
		                        this.value = engine.getDuration(mhandle) / 1000;
		                        return;
		                    }
		                    break;
		                default:
		                    if (engine != null && mhandle != null) {
		                        pp = engine.getPosition(mhandle) / 1000;
		                        if (this.mode == 1) {
		                            this.total = engine.getDuration(mhandle) / 1000;
		                        }
		                        this.value = pp;
		                    }
		                    break;
		            }
		            return;
	            // Kinds 13 and 14 behave identically, reading stream progress for handle with both
	            // extra arguments zero.
	            case 13:
	            	switch (this.mode) {
		                case 2:
		                    this.value = 100;
		                    return;
		                default:
		                    if ((engine = host.engine) != null) {
		                        this.value = engine.getStreamProgress(this.handle, 0, 0);
		                    }
		                    return;
            	}
	        case 14:
		        switch (this.mode) {
		            case 2:
		                this.value = 100;
		                return;
		            default:
		                if ((engine = host.engine) != null) {
		                    this.value = engine.getStreamProgress(this.handle, 0, 0);
		                }
		                return;
        	}
	        case 15:
	        	// Reports the configured size multiplied by 8.
	        	this.value = Config.getInstance().size * 8;
	        	return;
			case 16:
				// Horizontal centre of the view: scrollX divided by 4096 plus half the width, e.g.
				// scrollX 409600 and width 240 give 220; -1 when there is no grid.
				Grid grid = host.getGrid();
	            int width = host.engine.getWidth();
	            switch (mode) {
	                case 2:
	                    value = width;
	                    return;
	                default:
	            	   if(grid != null){
	            		   value = grid.scrollX / 4096 + (width / 2);
	            	   }else{
	            		   value = -1L;
	            	   }
	            	   return;
	            }
		case 17:
			// Vertical centre measured up from the bottom, e.g. scrollY 204800 and height 320 give
			// 320 - (50 + 160) = 110; -1 when there is no grid.
			grid =  host.getGrid();
	        int height = host.engine.getHeight();
	        switch (mode) {
		            case 2:
		                value = height;
		                return;
		            default:
	               if(grid != null){
	            	   value = height - (grid.scrollY / 4096 + (height / 2));
	               }else{
	            	   value =  -1L;
	               }
	               return;
	        }
        }
    } 

    /**
     * deallocates dependant resources at time of deletion.
    */
    public final void release() {
        // Clearing the reference after dispose makes a second release call do nothing.
        if (this.handle != null) {
            this.handle.dispose();
            this.handle = null;
        }
    }
}
