import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================
// Simple MIDP Canvas that holds the page overlay
// ============================================
public final class OverlayCanvas extends Canvas {

    private RichMedia media;
    public Image background = null;
    private int[] overlayPixels = null;
    private boolean overlayReady = false;
    private boolean overlayEnabled = false;
    private int[] regions = null;

    /**
     * Constructor to initialize the class.
     * @param core - the owning MIDlet
     */
    public OverlayCanvas(RichMedia core) {
		super();
		this.setFullScreenMode(true);
        this.media = core;
        
        String mode = null;
        
        if ( ( mode = this.media.getAppProperty( "STZ-MIDlet-Overlay" ) ) == null || ( mode != null && mode.equals( "FALSE" ) ) ) {
            this.overlayEnabled = false;
        } else if (mode.equals("TRUE")){
            this.overlayEnabled = true;
        }
		this.overlayPixels = null;
	}

	/**
	 * Clear page elements from the canvas
	 */
	public final void clearFrame(){
		this.regions = null;
		this.overlayReady = false;
		
		this.repaint();
		this.serviceRepaints();
	}
	
	/**
	 * Draws the image that consists of page overlays
	 * @param locations int array of page elements locations
	 */	
	public final void setRegions(int[] locations){
		
		this.regions = locations;
		
		if ( this.overlayEnabled == true ) {
		    this.overlayReady = true;
			if ( this.overlayPixels == null ) {
			    this.overlayPixels = new int[ this.getWidth() * this.getHeight() ];
			}
	
			this.background.getRGB( this.overlayPixels, 0, this.getWidth(), 0, 0, this.getWidth(), this.getHeight() );
			
			// Clear pixels that match the transparent colour
			if(this.media.settings.hasTransparency()){
				int transparent  = this.media.getPage().getTransparentColor();
				// not done for layout 6
				if ( this.media.getPage().getLayout() != 6 )
				{
					for ( int i = this.overlayPixels.length - 1; i >= 0; i-- ){
						if ( this.overlayPixels[ i ] == transparent ){
						    this.overlayPixels[ i ] = 0x00000000;							
						}
					}
				}
			}
		}
		this.repaint();
		this.serviceRepaints();
	}
	
	/**
	 * Respond to receiving a key event, and pass back to the MIDlet to pass on to canvas resource.
	 * @param keycode the keycode of the key pressed that triggered this event
	 */
	public final void keyPressed(int keycode) {
	   if (this.media.getPage() == null) return;
	    // clear pending key presses
	   this.media.getPage().clearPendingKeys();
	   this.media.handleKey(keycode);
	}
	
	/**
	 * Respond to a pointer press, and pass back to the MIDlet to pass on to canvas resource.
	 * @param x pointer x position
	 * @param y pointer y position
	 */
	public final void pointerPressed(int x, int y) {
	   this.media.handlePointerPressed(x, y);
	}
	
	public final void pointerReleased(int x, int y) {
	   this.media.handlePointerReleased(x, y);
	}

	public final void pointerDragged(int x, int y) {
        this.media.handlePointerDragged(x, y);
	}
	
	/**
	 * Handles Repaint operations, which need to draw the page overlay image
	 */
	public final void paint( Graphics g ) {
		// read once, pages are opened from other threads
		int[] regions = this.regions;
            
		// When the overlay pixels are ready, draw them in one call
		if ( ( this.overlayReady == true ) && ( this.overlayPixels != null ) && ( this.overlayEnabled ) )
		{
			g.drawRGB( this.overlayPixels, 0, this.getWidth(), 0, 0, this.getWidth(), this.getHeight(), true );
		} else if ( this.background != null ) {
			if ( regions == null) {
				g.setClip( 0, 0, this.background.getWidth(), this.background.getHeight() );
				g.drawImage( this.background, 0, 0, Graphics.LEFT | Graphics.TOP );
			} else {
				// Draw the image into each region around the page element area,
				// with cliprects in place so the page elements are not hit
				// Up rect - from 0,0
				int ux = 0;
				int uy = 0;
				int uw = this.background.getWidth();
				int uh = regions[ 1 ];
				
				if ( uh > 0 ) {
					g.setClip( ux, uy, uw, uh );
					g.drawImage( this.background, 0, 0, Graphics.LEFT | Graphics.TOP );
				}
				
				// Left rect - unallocated area between top and bottom from 0,top
				int lx = 0;
				int ly = regions[ 1 ];
				int lw = regions[ 0 ];
				int lh = regions[ 3 ];
				
				if ( lw > 0 && lh > 0 ) {
					g.setClip( lx, ly, lw, lh );
					g.drawImage( this.background, 0, 0, Graphics.LEFT | Graphics.TOP );
				}
				
				// Right rect - unallocated region between top and bottom - from left + width to area width
				int rx = regions[ 0 ] + regions[ 2 ];
				int ry = regions[ 1 ];
				int rw = this.background.getWidth() - rx;
				int rh = regions[ 3 ];
				
				if ( rw > 0 && rh > 0 ) {
					g.setClip( rx, ry, rw, rh );
					g.drawImage( this.background, 0, 0, Graphics.LEFT | Graphics.TOP );
				}
				
				// Down rect - from top + height to area height
				int dx = 0;
				int dy = regions[ 1 ] + regions[ 3 ];
				int dw = this.background.getWidth();
				int dh = this.background.getHeight() - dy;
				
				if ( dw > 0 && dh > 0 ) {
					g.setClip( dx, dy, dw, dh );
					g.drawImage( this.background, 0, 0, Graphics.LEFT | Graphics.TOP );
				}
			}
		}
	}

	public final void hideNotify(){
	}
	
	public final void showNotify(){
	    if (this.media.getPage() != null) {
		    if (!this.media.getPage().isVisible()) this.media.getPage().setVisible(true);
		}
	}
}
