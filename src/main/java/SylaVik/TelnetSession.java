package SylaVik;

public class TelnetSession extends TelnetBase
{
    private int state;
    private ByteQueue pending;
    private boolean rawMode;

    private TelnetListener listener;

    public TelnetSession(Object owner , Object secureFlag)
    {
        super(owner , secureFlag);

        state = 1;
        rawMode = false;

        pending = new ByteQueue();
        listener = null;

        if(owner instanceof TelnetListener)
            listener = (TelnetListener) owner;

        try
        {
            int defaultPort = 23;
            if(secure)
                defaultPort = 992;

            setPort(defaultPort);
        }
        catch(TelnetException e)
        {
            // ignored
        }
    }



    //
    // send string of characters over telnet
    //

    public void sendString(String s) throws TelnetException
    {
        writeText(s);
        flush(true);
    }



    //
    // reset for clean reconnect
    //

    @Override
    void reset()
    {
        super.reset();
        resetState();
        state = 1;
        pending.clear();
    }



    //
    // initialize baud rate
    //

    @Override
    void initBaudRate()
    {
        baudRate = computeBaudRate();

        // if baud rate not defined for some reason set default value
        if (baudRate == 0)
            baudRate = 1;
    }



    //
    // send byte range
    //

    public void sendRange(byte b[] , int offset , int count) throws TelnetException
    {
        writeRange(b , offset , count);
    }



    //
    // send telnet command
    //

    public void sendCommand(byte command , byte data) throws TelnetException
    {
        writeRaw( new byte[] { -1 , command , data } );
    }



    //
    // enter raw data mode
    //

    public void setRawMode(boolean bRawMode)
    {
        rawMode = bRawMode;
    }

    
    //
    // query raw data mode
    //
    
    public boolean isRawMode()
    {
        return rawMode;
    }



    //
    // send block of bytes to telnet server
    //

    public void sendBytes(byte b[]) throws TelnetException
    {
        sendRange(b , 0 , b.length);
    }



    //
    // send IAC followed by a single command byte
    //

    public void sendSingleByte(int b) throws TelnetException
    {
        writeRaw( new byte[] { (byte) -1 , (byte) b } );
    }



    //
    // send DO
    //

    public void sendDo(int option) throws TelnetException
    {
        sendCommand((byte) -3 , (byte) option);
    }



    //
    // send DONT
    //

    public void sendDont(int option) throws TelnetException
    {
        sendCommand((byte) -2 , (byte) option);
    }



    //
    // send WILL
    //

    public void sendWill(int option) throws TelnetException
    {
        sendCommand((byte) -5 , (byte) option);
    }



    //
    // send WONT
    //

    public void sendWont(int option) throws TelnetException
    {
        sendCommand((byte) -4 , (byte) option);
    }



    //
    // send subnegotiation data
    //

    public void sendSubnegotiationData(byte b[]) throws TelnetException
    {
        sendSubnegotiation(b , 0 , b.length);
    }



    //
    // send subnegotiation data
    //
    
    public void sendSubnegotiation(byte b[] , int offset , int count) throws TelnetException
    {
        writeRaw( new byte[] { -1 , -6 } );
        writeRange(b , offset , count);
        writeRaw( new byte[] { -1 , -16 } );
    }



    //
    // flush pending data
    //

    private void flushPending()
    {
        if(pending.size() > 0)
        {
            deliverData(pending.toArray());
    
            pending.clear();
        }
    }



    //
    // parse incoming data
    //

    @Override
    public void parseInput(byte b[] , boolean escaped)
    {
        for(int n = 0 ; n < b.length ; n++)
        {
            if(rawMode)
            {
                pending.addRange(b , n , b.length - n);
                flushPending();
                return;
            }

            byte ch = b[n];

            switch(state)
            {
                case 1:     // normal character
                {
                    if(ch == -1)    // IAC (interpret as command)
                        state = 2;
                    else
                        pending.add(ch);

                    break;
                }

                case 2:     // saw IAC
                {
                    if(ch == -1)    // IAC (escaped)
                    {
                        pending.add((byte) -1);
                        state = 1;
                    }
                    else
                    {
                        flushPending();

                        if(ch == -3)            // DO
                            state = 5;
                        else if(ch == -2)       // DONT
                            state = 6;
                        else if(ch == -5)       // WILL
                            state = 7;
                        else if(ch == -4)       // WONT
                            state = 8;
                        else if(ch == -6)       // SB
                            state = 3;
                        else                    // external IAC command
                        {
                            deliverByte(ch);
                            state = 1;
                        }
                    }
                    break;
                }

                case 3:     // inside SB sequence
                {
                    if(ch == -1)    // IAC
                        state = 4;
                    else
                        pending.add(ch);

                    break;
                }

                case 4:     // saw IAC within SB sequence
                {
                    if(ch == -1)    // IAC (escaped)
                    {
                        pending.add((byte) -1);
                        state = 3;
                    }
                    else if(ch == -16)    // SE
                    {
                        if(pending.size() > 0)
                        {
                            deliverSubnegotiation(pending.toArray());

                            pending.clear();
                        }

                        state = 1;
                    }
                    else
                    {
                        raise( new TelnetException(4001 , "Invalid server response.") );
                        return;
                    }

                    break;
                }


                //
                // handle telnet commands
                //

                case 5:     // DO
                {
                    onDo(ch);
                    state = 1;
                    break;
                }

                case 6:     // DONT
                {
                    onDont(ch);
                    state = 1;
                    break;
                }

                case 7:     // WILL
                {
                    onWill(ch);
                    state = 1;
                    break;
                }

                case 8:     // WONT
                {
                    onWont(ch);
                    state = 1;
                    break;
                }
            }
        }

        if(state != 3 && state != 4)    // a subnegotiation goes on in the next block
            flushPending();
    }




/////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// specialized Telnet event handlers
//
/////////////////////////////////////////////////////////////////////////////////////////////////////



    //
    // called when one byte is received
    //

    public void deliverByte(int b)
    {
        if(listener != null)
            listener.onByte(b);
    }



    //
    // called when a notice is received
    //

    @Override
    public void onNotice(int code , String msg)
    {
        if(listener != null)
            listener.onNotice(code , msg);
    }



    //
    // called when session is being opened
    //

    @Override
    public void onSession(String key , int timeout , String txid , String server)
    {
        if(listener != null)
            listener.onSession(key , timeout , txid);
    }



    //
    // called on session failure
    //

    @Override
    public void onFailure(int code , String msg)
    {
        if(listener != null)
            listener.onFailure(code , msg);
    }



    //
    // called when session data is received
    //

    public void deliverData(byte b[])
    {
        if(listener != null)
            listener.onData(b);
    }



    //
    // called when DO received
    //

    public void onDo(int option)
    {
        if(listener != null)
            listener.onDo(option);
    }



    //
    // called when DONT received
    //

    public void onDont(int option)
    {
        if(listener != null)
            listener.onDont(option);
    }



    //
    // called when session error is received
    //
    
    @Override
    public void onError(int code , String msg)
    {
        if(listener != null)
            listener.onError(code , msg);
    }



    //
    // called when Telnet session ends
    //

    @Override
    public void onEnd()
    {
        super.onEnd();

        if(listener != null)
            listener.onEnd();
    }



    //
    // called when subnegotiation data is received
    //

    public void deliverSubnegotiation(byte b[])
    {
        if(listener != null)
            listener.onSubnegotiation(b);
    }



    //
    // called when WILL received
    //

    public void onWill(int option)
    {
        if(listener != null)
            listener.onWill(option);
    }



    //
    // called when WONT received
    //

    public void onWont(int option)
    {
        if(listener != null)
            listener.onWont(option);
    }
}
