import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

// ===========================================================
// This class handles the display parsing of push messages.
// ===========================================================
public final class PushListener implements MessageListener {

    public Session target;
    // used to remember the display state of the MIDlet
    public boolean enabled;
    public boolean pendingNotice;
    public String pendingUrl;
    public boolean pendingOn;
    public boolean pushMode;
    private boolean localOnly;
    private String payload;
    private RichMedia media;
    private MessageConnection[] connections;

    /**
     * constructor - checks whether the MIDlet was started by an incoming push message
     */
    public PushListener() {
    	super();
    	enabled = true;
    	pendingNotice = false;
    	pendingUrl = null;
    	pendingOn = false;
    	pushMode = false;
        localOnly = true;
        payload = null;
        connections = null;
        
        String inbound[] = PushRegistry.listConnections(true);
        if (inbound.length > 0) {
            pushMode = true;
            localOnly = false;
        }
    }
    
    /**
     * Parse and apply message display
     * @param message Message data
     * @returns true if message correctly applied and parsed, or if message is waiting
     *              false if it doesn't apply or its status rejects it
     */
    private boolean handleMessage(String msg) {
        boolean b;
        
        // If we're running locally and there's no page, it won't apply.  If we're running
        // in push mode, always save the message
        if ( ( target == null ) && ( pushMode == false ) ) return false;
        
        // Check the usage section first
        if ( checkStatus ( findSections( msg, ";A" ) ) == false ) return false;
        payload = msg;
                   
        b = applyDisplay( findSections( payload, ";H" ) );
        if ( b == false ) return false;
    
        applyResource( findSections( payload, ";C" ) );
        
        if (pushMode && !localOnly){
        	this.media.onPushMessage();
        }

        return true;
    } //handle message
    
    /**
     * Apply the token and ;N sections of the pending message
     * @return true if a pending message was applied in full
     */
    private boolean applyPayload(){

         boolean b = true;
         
         if(this.payload != null){

             Vector v;
             
             // Parse and apply token/variable settings
             if ( ( v = findSections( this.payload, ";T" ) ) != null ) {
                 try
                 {  
                 	 int count = v.size();
                     for ( int i=0; i < count; i++ ) {
                        String s = (String) v.elementAt(i);
                        String key   = s.substring( 0, s.indexOf( "=" ) );
                        String value = s.substring( s.indexOf( "=" ) + 1 );
                        this.target.setVariable( key, value ); 
                     }
                 } catch ( Exception e){
                    b = false;
                 }
             }
       
             // Parse and apply ;N entries
             if ( ( v = findSections( this.payload, ";N" ) ) != null ) {
                 try
                 {  
                 	 int count = v.size();
                     for ( int i=0; i < count; i++ ) {
                        String s = (String) v.elementAt(i);
                        this.target.pushItem(s);
                     }
                 } catch ( Exception e){
                    b = false;
                 }
             }
             
             // From now on messages are applied directly
             this.localOnly = true;
             // The message has been applied
             this.payload = null;
                         
             return b;
        }
        return false;
    }
    
    /**
     * Find all sections of message payload associated with a given command
     * @param payload Push message
     * @param code Command for which data set is required
     * @returns Vector, of Strings with data messages
     *                  null, if command not found in payload
     */
    private Vector findSections( String payload, String code ) {
        Vector v = new Vector();
        int loc = payload.indexOf( code );
        
        // If we've found a section for this code, pull it 
        if ( loc != -1 ) {
        
            // Codes ;T and ;N have multiples
            // allowed, so rescan from after current find until find all codes
            if ( code.equals( ";H" ) || code.equals( ";C" ) || code.equals( ";A" )) {
                loc += 2;
                v.addElement( sectionAt( payload, loc ) );
            } else if ( code.equals( ";T" ) || code.equals( ";N" ) ) {
                do {
                    loc += 2;
                    v.addElement( sectionAt( payload, loc ) );
                } while ( ( loc = payload.indexOf( code, loc + 1 ) ) != -1 );
            }
        
        } else {
            v = null;
        }
        
        return v;            
    } //find sections
    
    /**
     * Convenience method, gets the section from the payload
     * @param payload, data
     * @param loc, location in string to pull section
     * @return The section, limited by the ';' delimiter
     */
    private static String sectionAt(final String payload, int loc){

        String s;	
        int end = payload.indexOf( ";", loc );

        if ( end == -1 ) { 
            s = payload.substring( loc );
        } else {
            s = payload.substring( loc, end );
        }
        
        return s;
    }
    
    /**
     * apply the pending message
     */
    public final void stop() {
        applyPayload();
    } //done
    
    /**
     * close open connections
     */
    public final void closeConnections(){
		for(int i = (this.connections.length - 1); i >= 0; i--){
			if (this.connections[i] != null) {
	        try {this.connections[i].close();} catch (Exception e) {}
	        }
		}
    }
    
    public final void open(RichMedia media){
		this.media = media;
		String urls[];
        if ((urls = PushRegistry.listConnections(false)) != null)
        {
        	this.connections = new MessageConnection[urls.length];
    		for(int i = urls.length - 1; i >= 0; i--){
    			try{
    				// open the connection and listen on it
    				MessageConnection mc = ((MessageConnection)Connector.open(urls[i]));
    				mc.setMessageListener(this);
    				//it was created so add to array
	            	this.connections[i] = mc;
    			} catch (Exception e){}
    		}
        }
    }
    
    /**
     * read in a message and parse it
     * @param conn connection for the message
     */
    public final void notifyIncomingMessage(MessageConnection conn) {
        try{
            Message msg = conn.receive();
            if ( msg instanceof TextMessage ) {
                String text = ((TextMessage)msg).getPayloadText();
                if (text != null){
                	this.handleMessage(text);
                }
            } 
        } catch ( Exception e ) {
        // ignore the error and drop the message
        this.payload = null;
        }
    } //message
    
    /**
     * parse the message to see if it should be applied
     * @param section Message data indicating message Display status
     * @returns boolean, true if push message should be applied
     *                   false, if push message should not be applied 
     *                      (wrong status and waiting for correct status)
     */
    private boolean checkStatus( Vector section ) {
        // If the message isn't meant for this kind of run, don't process it
        if ( section != null ) {
           
            if ( section.elementAt(0).equals( "i" ) ) {
                  if ( this.localOnly == true ) return false;    
            } else if ( section.elementAt(0).equals( "a" ) ) {
                  if ( this.localOnly == false ) {
                        this.pendingNotice = true;
                  }
            } else if ( ( !section.elementAt(0).equals( "y" ) ) && ( this.localOnly == true ) ) {
                  return false;
            }
        } else {
            if ( this.localOnly == true ) return false;
        }
                
        return true;
    } //check status
    
    /**
     * set the current display mode - on, off, etc
     * @param section Message data Display status
     * @return always true
     */
    private boolean applyDisplay( Vector section ) {
            // Apply the ;H section, on when it is missing or unknown
        if ( section != null ) {
            if ( section.elementAt(0).equals( "on" ) ) {
                this.enabled = true;
                if ( ( this.pushMode == true ) && ( this.localOnly == false ) ) {
                     this.pendingOn = true;
                } else {
                     this.target.setDisplayEnabled(true);
                }    
            }
            else if ( section.elementAt(0).equals( "off" ) ) {
                this.enabled = false;
                if ( ( this.pushMode == false ) || ( this.localOnly == true ) ) {
                    this.target.setDisplayEnabled(false);
                }
            }
            else {
                // Default to on
                this.enabled = true;
                if ( ( this.pushMode == true ) && ( this.localOnly == false ) ) {
                     this.pendingOn = true;
                } else {
                    this.target.setDisplayEnabled(true);
                   
                }
            }
        
        } 
        else {
        	// Default to on
            this.enabled = true;
            if ( ( this.pushMode == true ) && ( this.localOnly == false ) ) {
                this.pendingOn = true;
            } else {
            	this.target.setDisplayEnabled(true);
            }
        }
        
        // If running locally, or if re-applying change later, update current screen
		if ( this.localOnly == true ) {
			this.media.setHidden(!this.enabled);
		}
      return true;
    } //apply display

    
    /**
     * set the url in for the ;CNNN code - redirect to a URL resource
     * @param section STZ Id of the resource
     */
    private void applyResource( Vector section ) {
        if ( section == null ) { 
            if ( ( this.pushMode == true ) && ( this.localOnly == false ) ) {
                this.pendingNotice = true;
            }
        } else {
            if ( ( this.pushMode == true ) && ( this.localOnly == false ) ) {
                this.pendingUrl = "lres://" + section.elementAt( 0 ) + ".stz";
            } else {
                // Open the resource now
            	this.target.openUrl("lres://" + section.elementAt( 0 ) + ".stz");
            }
        }
    } //apply openurl
} //pushlistener
