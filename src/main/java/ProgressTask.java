// ===========================================================
// Contains functionality shared by all data acquiring / progress bar management methods
// ===========================================================
public final class ProgressTask {

    public long value = 0;		// Default to 0
    public long total = 10000; 	// Default to 10000
    public long interval = -1;	
    private long lastUpdate = 0;
    private boolean finished = false;
    private String key;
    public byte mode = 1;
    private byte kind = -1;
    private Session host;
    private Object data = null;
    public Resource handle = null;

    /**
     * Constructor
     * @param sess owning session
     * @param getKind kind of value tracked
     * @param target item the value is read from
     * @param id key of the item to look up
    */
    public ProgressTask(Session sess, byte getKind, Object target, String id) {
        host = sess;
        kind = getKind;
        data = target;
        key = id;
    }

    /**
     * compute active.
     * @return active
    */
    public final boolean isActive() {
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
     * @param interval, current time, compared with the time of the last update.
     */
    public final void update(int interval) {
        Engine engine;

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

        if (kind != 0 && kind != 1) {
            if (interval - this.lastUpdate < this.interval || this.finished) {
                return;
            }
            if (this.interval == -1) {
                this.finished = true;
            }
            this.lastUpdate = interval;
        }

        switch (kind) {
            case 0:
            case 1:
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
                                long ltt = 0;
                                long curt = 0;
                                curt = engine.getPosition(
                                        (MediaRef) ahold.content) / 1000;
                                if (this.kind == 0) {
                                    ltt = engine.getDuration(
                                            (MediaRef) ahold.content) / 1000;
                                    this.total = ltt;
                                }
                                this.value = curt;
                            }
                        }
                    }
                }
                return;
            case 2:
                switch (this.mode) {
                    case 2:
                        this.value = 100;
                        return;
                    default:
                        if ((engine = host.engine) != null) {
                            int p = 0;
                            p = engine.getLoadProgress();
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
            case 3:
                switch (this.mode) {
                    case 1:
                        this.total = (int) Runtime.getRuntime().totalMemory() / 1024;
                        break;
                    case 2:
                        this.value = (int) Runtime.getRuntime().totalMemory() / 1024;
                        return;
                }

                System.gc();
                this.value = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
                return;
            case 4:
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
                switch (this.mode) {
                    case 1:
                        Object avail = null;
                        if ((avail = DeviceInfo.getInstance().getTotal()) instanceof Integer) {
                            this.total = ((Integer) avail).intValue() >> 10;
                        } else if (avail instanceof String) {
                            this.total = 0;
                        }
                        break;
                    case 2:
                        Object status = null;
                        if ((status = DeviceInfo.getInstance().getTotal()) instanceof Integer) {
                            this.value = ((Integer) status).intValue() >> 10;
                            return;
                        } else if (status instanceof String) {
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
            case 9:
                stats = (Stats) host.findItem(this.key);
                long anext[] = stats.getGroupCounts();
                switch (this.mode) {
                    case 2:
                        this.value = anext[0];
                        return;
                    default:
                        this.total = anext[0];
                        this.value = anext[1];
                        return;
                }
            case 10:
                stats = (Stats) host.findItem(this.key);
                long aprev[] = stats.getGroupCounts();
                switch (this.mode) {
                    case 2:
                        this.value = aprev[0];
                        return;
                    default:
                        this.total = aprev[0];
                        this.value = this.total - aprev[1];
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
		            engine = host.engine;
		            ItemHolder miholder = null;
		            Wrapper iholder = host.findItem(this.key);
		            if (iholder != null) {
		                if (iholder instanceof HolderOne) {
		                    miholder = ((HolderOne) iholder).holder;
		                } else if (iholder instanceof HolderTwo) {
		                    miholder = ((HolderTwo) iholder).holder;
		                }
		            } else {
		                miholder = null;
		            }
		            MediaRef mhandle = miholder == null ? null : (MediaRef) miholder.content;
		            long pp = 0;
		            long len = 0;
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
	        	this.value = Config.getInstance().size * 8;
	        	return;
			case 16:
				Grid grid = host.getGrid();
	            int cpsize = host.engine.getWidth();
	            switch (mode) {
	                case 2:
	                    value = cpsize;
	                    return;
	                default:
	            	   if(grid != null){
	            		   value = grid.scrollX / 4096 + (cpsize / 2);
	            	   }else{
	            		   value = -1L;
	            	   }
	            	   return;
	            }
		case 17:
			grid =  host.getGrid();
	        int upsize =  host.engine.getHeight();
	        switch (mode) {
		            case 2:
		                value = upsize;
		                return;
		            default:
	               if(grid != null){
	            	   value = upsize - (grid.scrollY / 4096 + (upsize / 2));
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
        if (this.handle != null) {
            this.handle.dispose();
            this.handle = null;
        }
    }
}
