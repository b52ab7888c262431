package com.ti.uia.host.service;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.IMsgAgent;
import com.ti.uia.host.core.UAMsgHeader;
import com.ti.uia.host.servicesframework.EnumCmdType;
import com.ti.uia.host.servicesframework.EnumSendCmdReturnCodes;
import com.ti.uia.host.servicesframework.IUIAService;
import com.ti.uia.host.servicesframework.IUIAServiceAckListener;
import com.ti.uia.host.servicesframework.UIACmdToken;
import com.ti.uia.host.servicesframework.UIAServiceManager;
import com.ti.uia.host.util.UIATrace;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Sends RTA commands through the service manager. At most msgQbuffSize commands may wait for an
 * ack; later ones wait in msgQ until an ack or error frees a slot.
 */
public class RtaService implements  IUIAService{

	static String _traceLogHeader = "[RtaService] ";

	// commands
	static final int CMD_READ_MASK  = 0; // read a memory mapped register address 
	static final int CMD_WRITE_MASK = 1; // write to a memory mapped register address
	static final int CMD_LOGGER_OFF = 2; // stop logger
	static final int CMD_LOGGER_ON  = 3; // start logger
	static final int CMD_GET_CPU_SPEED = 4; // get CPU speed
	static final int CMD_LOGGER_RESET = 5;      // reset logger	
	static final int CMD_CHANGE_PERIOD = 6;     // change snapshot period
	static final int CMD_START_TX = 7;          // start transmission
	static final int CMD_STOP_TX  = 8;          // stop transmission
	static final int CMD_LOGGER_OFF_ALL = 9; // stop all loggers
	static final int CMD_LOGGER_ON_ALL  = 0xa; // start all loggers
	static final int CMD_LOGGER_RESET_ALL = 0xb;      // reset all loggers	
	/**
	 * Arguments are two 4-byte target words: a start flag of 1 or 0, then the snapshot count.
	 */
	static final int CMD_SNAPSHOT_ALL     = 0xc;      // snapshot all:  [isStart:4][num_snapshot:4]
	
    // message signature tags
	static final int MSG_TAG =0x12345600;

    // send message Q: to buffer uncompleted msg and enforce queue size
	static Lock xportLock = new ReentrantLock();
    /**
     * msgQ, tokenQ and shadowTokenQ are static, so every RtaService instance shares one send
     * window and one backlog. QMsg records which instance queued each message, and that instance
     * sends it.
     */
    static ArrayList<QMsg> msgQ = new ArrayList<RtaService.QMsg>();    
    
    // inner class
    class QMsg {
    	public QMsg(RtaService sender, IMsgAgent.Msg msg){
    		this.sender = sender;
    		this.msg = msg;
    	}
    	RtaService sender;
    	IMsgAgent.Msg msg;
    	EnumCmdType type = EnumCmdType.NORAML; // default to normal type
    }
    
    static TokenQueue tokenQ  = new TokenQueue();
    /**
     * Holds tokens of ACK_ONLY commands. They do not count against msgQbuffSize.
     */
    static TokenQueue shadowTokenQ = new TokenQueue();

    // properties
    int msgTimeout = 0; // no timeout
    /**
     * With the defaults, a msgTimeout of 0 starts no timer and a window of 1 allows a single
     * command awaiting its ack.
     */
    int msgQbuffSize = 1; // buffered queued size
    
    Endpoint endpt = null;
	private UIAServiceManager serviceMgr = null;
	private String name = "RTA";
	private int serviceId = 3;
	private boolean isBigEndianTarget = false;

	public RtaService(int serviceId, Endpoint endpt) {
		this.serviceId = serviceId;
		this.endpt = endpt;
		this.serviceMgr = endpt.getServiceMgr();
	}

	public void sendStartCmd(EnumCmdType type){
		// The tag is MSG_TAG plus the command code, e.g. CMD_START_TX gives 0x12345607.
		sendMsg(CMD_START_TX, null, MSG_TAG+CMD_START_TX, type);
	}

	public void sendStopCmd(EnumCmdType type){
		sendMsg(CMD_STOP_TX, null, MSG_TAG+CMD_STOP_TX, type);
	}

	public void sendChangePeriodCmd(String period, EnumCmdType type){
		byte[] args = new byte[4];
		// A non-numeric period throws NumberFormatException to the caller. The other senders
		// swallow it instead.
		int intVal = Integer.parseInt(period);
		endpt.getTargetWordEncoder().encodeBytes(args, 0, intVal, 4);
		sendMsg(CMD_CHANGE_PERIOD, args, MSG_TAG+CMD_CHANGE_PERIOD, type);
	}

	public void sendLoggerOnCmd(String index, String onOff, EnumCmdType type){
		try{

			int intVal = Integer.parseInt(index);
			boolean boolVal = Boolean.parseBoolean(onOff);
			// -1 addresses all loggers and sends no argument bytes. Any other negative index, or
			// unparsable input, is dropped without sending. Any onOff other than "true", ignoring
			// case, means off.
			if(intVal == -1){
				if(boolVal){
					sendMsg(CMD_LOGGER_ON_ALL, null, MSG_TAG+CMD_LOGGER_ON_ALL, type); // start all loggers
				}else{
					sendMsg(CMD_LOGGER_OFF_ALL, null, MSG_TAG+CMD_LOGGER_OFF_ALL, type); // stop all loggers
				}

			}else{
				if(intVal < 0){
					throw new NumberFormatException();
				}				
				byte[] args = new byte[4];
				endpt.getTargetWordEncoder().encodeBytes(args, 0, intVal, 4);
				if(boolVal)
					sendMsg(CMD_LOGGER_ON, args, MSG_TAG+CMD_LOGGER_ON, type);
				else
					sendMsg(CMD_LOGGER_OFF, args, MSG_TAG+CMD_LOGGER_OFF, type);
			}
		}catch(NumberFormatException e){}


	}


	public void sendLoggerResetCmd(String index, EnumCmdType type){
		try{

			int intVal = Integer.parseInt(index);     
			// -1 resets all loggers. Other negative indexes are dropped without sending.
			if(intVal == -1){
				sendMsg(CMD_LOGGER_RESET_ALL, null, MSG_TAG+CMD_LOGGER_RESET_ALL, type);
			}else{
				if(intVal < 0){
					throw new NumberFormatException();
				}
				byte[] args = new byte[4];
				endpt.getTargetWordEncoder().encodeBytes(args, 0, intVal, 4);
				sendMsg(CMD_LOGGER_RESET, args, MSG_TAG+CMD_LOGGER_RESET, type);
			}
		}catch(NumberFormatException e){}


	}

	public void sendMaskWriteCmd(String strAddr, String strMask, EnumCmdType type){
		try{

			int addrVal = Integer.parseInt(strAddr);
			// The address is decimal and the mask is hex with an optional 0x prefix. The mask is
			// parsed as a long, so values up to FFFFFFFF keep all 32 bits.
			String hex = strMask.toUpperCase();
			if(hex.startsWith("0X"))
				hex = hex.substring(2);
			int mask = (int) Long.parseLong(hex,16);
			if(addrVal < 0){
				throw new NumberFormatException();
			}

			// Layout is [address:4][mask:4], in target byte order.
			byte[] args = new byte[2*4];
			endpt.getTargetWordEncoder().encodeBytes(args, 0, addrVal, 4);
			endpt.getTargetWordEncoder().encodeBytes(args, 4, mask, 4);

			sendMsg(CMD_WRITE_MASK, args, MSG_TAG+CMD_WRITE_MASK, type);
		}catch(NumberFormatException e){}


	}

	public void sendGetCpuSpeedCmd(EnumCmdType type){
		sendMsg(CMD_GET_CPU_SPEED, null, MSG_TAG+CMD_GET_CPU_SPEED, type);
	}

	public void sendSnapshotCmd(String onOff, String numSnapshot, EnumCmdType type){
		try{

			// snapshot all:  [isStart:4][num_snapshot:4]
			boolean isStart = Boolean.parseBoolean(onOff);     
			int numSnash = Integer.parseInt(numSnapshot);
            byte[] args = new byte[2*4];

            if(isStart){
            	this.endpt.getTargetWordEncoder().encodeBytes(args,0,1L,4);
            }else{
            	this.endpt.getTargetWordEncoder().encodeBytes(args,0,0L,4);
            }

            this.endpt.getTargetWordEncoder().encodeBytes(args,4,numSnash,4);
		    
			sendMsg(CMD_SNAPSHOT_ALL, args, MSG_TAG+CMD_SNAPSHOT_ALL, type);
			
		}catch(NumberFormatException e){}
	}

	/**
	 * insulate back-layer queue to enforce queue size and avoid one-to-many packet loss
	 * synchronized to sereialize command calls
	 * @param cmd
	 * @param args
	 * @param tag
	 * @param type
	 */
	private synchronized void sendMsg(int cmd, byte[] args, int tag, EnumCmdType type){

		// ACK_ONLY commands bypass the window, the backlog and xportLock. Their tokens go to
		// shadowTokenQ and start their own timers.
		if(type == EnumCmdType.ACK_ONLY){ // do not queue ack-only messages
			UIACmdToken token = serviceMgr.sendCmd(type, this, serviceId, cmd, args, tag, this);
			TimedToken tt = shadowTokenQ.add(token,msgTimeout,true);

			if(tt != null)
				tt.startTimer();
			return;

		}
		xportLock.lock(); // lock access to tokenQ and msgQ

		// check the size of outstanding queue
		if(tokenQ.size() >= msgQbuffSize ){

			// The window is full, so the command is rebuilt as a message and queued in arrival
			// order. onAck or onError sends it once a slot frees.
			UAMsgHeader header = new UAMsgHeader();
			header.setCmdId(cmd);
			header.setTag(tag);
			IMsgAgent.Msg msg = new IMsgAgent.Msg(header,args);

			QMsg qmsg = new QMsg(this, msg);
			// Only SEND_ONLY survives queuing; any other type is replayed as NORAML.
			if(type == EnumCmdType.SEND_ONLY)
				qmsg.type = type;
			msgQ.add(qmsg); // enqueue msg to send later
			
		} else { 

			if(type != EnumCmdType.SEND_ONLY){
				UIACmdToken token = serviceMgr.sendCmd(type, this, serviceId, cmd, args, tag, this);

				// enable timer for asynch ack
				if(token != null && token.sender != null){
					// Only tokens with a sender occupy the window. Without one, no ack is awaited
					// and the slot stays free.
					TimedToken tt = tokenQ.add(token, msgTimeout,false);
					if(tt != null)
						tt.startTimer();
				}
			}else {
				// When the destination ID is -2, ACK_ONLY tokens for this same command move into
				// tokenQ before sending. From then on their acks count against the window.
				// SEND_ONLY itself adds no token.
				if(endpt.getDestID() == -2){ // move matching ack-only tokens into the main queue and restart their timers
					tokenQ.moveQ(shadowTokenQ, cmd, true);
				}
				serviceMgr.sendCmd(type, this, serviceId, cmd, args, tag, this);
			}
		}

		xportLock.unlock();	
	}
	
    // resets service state
	@Override
	public void reset() {
		// The queues are static, so reset on any instance clears pending state for every instance.
		// Timers that are already running are not cancelled.
		tokenQ.clear();	
		shadowTokenQ.clear();
		msgQ.clear();
	}

	public void sendCmd(EnumCmdType type, String cmdName, String[] args) {

		// Names match ignoring case. An unknown name throws RuntimeException, and a wrong argument
		// count throws IllegalArgumentException.
		if(cmdName.compareToIgnoreCase("start") == 0){
			sendStartCmd(type);
		}else if(cmdName.compareToIgnoreCase("stop") == 0){
			sendStopCmd(type);
		}else if(cmdName.compareToIgnoreCase("changePeriod") == 0){
			if(args == null || args.length != 1){
				throw new IllegalArgumentException();
			}
			sendChangePeriodCmd(args[0], type);
		}else if(cmdName.compareToIgnoreCase("loggerOn") == 0){
			if(args == null || args.length != 2){
				throw new IllegalArgumentException();
			}
			sendLoggerOnCmd(args[0], args[1], type);
		}else if(cmdName.compareToIgnoreCase("loggerReset") == 0){
			if(args == null || args.length != 1){
				throw new IllegalArgumentException();
			}
			sendLoggerResetCmd(args[0], type);
		}else if(cmdName.compareToIgnoreCase("writeMask") == 0){
			if(args == null || args.length != 2){
				throw new IllegalArgumentException();
			}
			sendMaskWriteCmd(args[0], args[1], type);
		}else if(cmdName.compareToIgnoreCase("readMask") == 0){
			if(args == null || args.length != 2){
				throw new IllegalArgumentException();
			}
			throw new RuntimeException("Unsupported command: " + cmdName);
		}else if(cmdName.compareToIgnoreCase("getCpuSpeed") == 0){
			sendGetCpuSpeedCmd(type);
		}else if(cmdName.compareToIgnoreCase("snapshot") == 0){
			if(args == null || args.length != 2){
				throw new IllegalArgumentException();
			}
			sendSnapshotCmd(args[0], args[1], type);
		}else{
			throw new RuntimeException("Unsupported command: " + cmdName);
		}	

	}

	@Override
	public String getStrJSONArgsDescriptor(String method) {
		return null;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	@Override
	public int getServiceId() {
		return this.serviceId;
	}

	

	/**
	 * Tokenized message for pending response.
	 */
    static class TimedToken {
    	public TimedToken(UIACmdToken token, int timeout, boolean shadow){
    		this.token = token;
    		this.timeout = timeout;
    		this.shadow = shadow;
    	}
    	UIACmdToken token = null;
    	int timeout = 0; // in milliseconds, 0 = no timeout
    	Timer timer = null;
    	boolean shadow = false;

    	void startTimer(){
    		if(timeout <= 0){
    			return; // no timer, do nothing
    		}
    		// Each start creates its own Timer. When it expires, the token's ack listener receives
    		// onError with reason "timeout". When that listener is this service, the slot is freed
    		// and the next queued message may be sent.
    		timer = new Timer();
    		timer.schedule(
    				new TimerTask(){
    					public void run(){
    						token.ackListener.onError(null, token, null, "timeout");
    						timer = null;
    					}
    				}, timeout);
    	}
    	void stopTimer(){
    		if(timer == null){
    			return;
    		}
    		timer.cancel();
    		timer = null;
    	}
    }
  
    /**
     * Thread-cnfined charging object queue.
     * 
     * One needs to verify all flows when using it in a multi-threaded application.
     */
    static class TokenQueue {
    	/**
    	 * Has no locking of its own; RtaService guards tokenQ with xportLock.
    	 */
    	ArrayList<TimedToken> queue = new ArrayList<RtaService.TimedToken>();

    	public TimedToken add(UIACmdToken token, int timeout, boolean shadow){
    		
    		TimedToken tt = new TimedToken(token,timeout, shadow);
    		if(queue.add(tt))
    			return tt;
    		else
    			return null;
    	}
    	public int size(){
    		return queue.size();
    	}
    	public void clear(){
    		queue.clear();
    	}

    	/**
    	 * Matches by identity, not equals. Removing inside the for-each works only because the
    	 * method returns at once.
    	 */
    	public TimedToken remove(UIACmdToken token){
    		for(TimedToken t:queue){
    			if(token == t.token){
    				queue.remove(t);
    				return t;
    			}
    		}
    		return null;		
    	}
    	
    	public void moveQ(TokenQueue shadowTokenQ, int cmd, boolean restart){

    		// i advances only on a non-match, because removing an entry shifts the next one into
    		// slot i.
    		int i = 0;
    		while(i < shadowTokenQ.queue.size()){
    			
    			TimedToken atoken = shadowTokenQ.queue.get(i);    			
            	if(atoken.token.header.getCmdId() == cmd){
            		// move the match into the main queue
            		shadowTokenQ.queue.remove(atoken);
            		this.queue.add(atoken);
            		if(restart){
            			atoken.startTimer();
            		}            		
            	}else{             		
            		i++;
            	}
				
			}
    	}
    }

	@Override
	public EnumSendCmdReturnCodes sendCmd(EnumCmdType cmdType, String cmdName, String jsonCmdArgs, int tag, IUIAServiceAckListener sender) {
		return null;
	}

	@Override
	public void setIsBigEndianTarget(boolean isBigEndian) {
		this.isBigEndianTarget = isBigEndian;
		
	}

	@Override
	public void setMaxMessageSize(int maxMsgSizeInBytes) {
		
	}



	// async call back
    public void onAck(Object source, UIACmdToken token, byte[] payload) {
    	UIATrace.logString(_traceLogHeader +" onAck(), Command = "+token.header.getCmdId() + " from "+token.header.getDestAddr());

   		xportLock.lock();

   		TimedToken tt = tokenQ.remove(token);
    	if(tt == null)
    		tt = shadowTokenQ.remove(token);
    	if(tt != null)
    		tt.stopTimer();

    	// is there any thing more on DSP queue to stack?
    	QMsg msg = null;
    	// At most one backlog message awaiting an ack is released per ack; send-only messages
    	// take no slot, so the one after each is released too. sendMsg takes the monitor and then
    	// xportLock, so it is called after unlock to keep that lock order and avoid a deadlock
    	// with another sender.
    	if(tokenQ.size() < msgQbuffSize && msgQ.size() > 0){
    		msg = msgQ.remove(0);
    	}

    	xportLock.unlock();
    	while(msg != null){
    		msg.sender.sendMsg(msg.msg.header.getCmdId(),msg.msg.args,msg.msg.header.getTag(),msg.type);
    		xportLock.lock();
    		msg = (msg.type == EnumCmdType.SEND_ONLY && tokenQ.size() < msgQbuffSize && msgQ.size() > 0) ? msgQ.remove(0) : null;
    		xportLock.unlock();
    	}
    	
    	// Runs after the window bookkeeping, so an exception from a short payload does not leave
    	// the slot occupied.
    	if(token.header.getCmdId()== CMD_GET_CPU_SPEED){
        	onCpuSpeed(source, token.header, payload);

    	}

	}

	public int getSendQueueLength(){
		return tokenQ.size();
	}

	public void onError(Object source, UIACmdToken token, byte[] payload,
			String reason) {
		UIATrace.logString(" ... onError("+reason+")"+", Command = "+token.header.getCmdId());

   		xportLock.lock();

   		TimedToken tt = tokenQ.remove(token);
    	if(tt == null)
    		tt = shadowTokenQ.remove(token);
    	if(tt != null)
    		tt.stopTimer();

    	// is there any thing more on the queue to stack?
    	QMsg msg = null;
    	// Same release path as onAck, so a timeout or error frees the slot just as an ack does.
    	if(tokenQ.size() < msgQbuffSize && msgQ.size() > 0){
    		msg = msgQ.remove(0);
    	}

    	xportLock.unlock();
    	while(msg != null){
    		msg.sender.sendMsg(msg.msg.header.getCmdId(),msg.msg.args,msg.msg.header.getTag(),msg.type);
    		xportLock.lock();
    		msg = (msg.type == EnumCmdType.SEND_ONLY && tokenQ.size() < msgQbuffSize && msgQ.size() > 0) ? msgQ.remove(0) : null;
    		xportLock.unlock();
    	}

	}
	

	public long onCpuSpeed(Object source, UAMsgHeader header, byte[] data) {
		if(data == null || data.length < 8)
			throw new RuntimeException("Invalis CPU speed return value received.");
		
		// Two 4-byte target words form a 64-bit value, high word first, and the & 0xffffffffL
		// masks stop sign extension. E.g. words 0x00000001 and 0x2A05F200 give 0x12A05F200, which
		// is 5,000,000,000.
		long speed = endpt.getTargetWordDecoder().decodeBytes(data, 0, 4, false) &0xffffffffL;
		speed <<=32;
		speed |=  endpt.getTargetWordDecoder().decodeBytes(data, 4, 4, false) &0xffffffffL;
		
		// The local endpt hides the field, so the clock frequency is set on the source endpoint,
		// not on this service's.
		if(source != null && source instanceof Endpoint){
			Endpoint endpt = (Endpoint) source;
			endpt.getTimeDomain().setClockFrequency(speed);
			UIATrace.logString(" Endpoint " + endpt.getName() + ": CPU speed = "+speed);
		}

		return speed;
	}

}
