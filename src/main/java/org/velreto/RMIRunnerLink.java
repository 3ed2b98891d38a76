/*
 * Links an array of runners to a remote RMI client and forwards text output to it. The constructor
 * checks the local registry's bound names and, if the client name is absent, looks the client up
 * on a host parsed from that name. fire wraps this link's id and a text into an RMIEvent and sends
 * it. setDeviceOut must come before sendOutput or complete, since both read devout. complete sends
 * the captured output, then the end marker when the input-stream flag is set.
 */
package org.velreto;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Vector;

import org.velreto.cmdIO.TextDeviceOut;
import org.velreto.common.CacheContained;
import org.velreto.common.Configuration;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.Runner;

class RMIRunnerLink implements CacheContained {
	Runner[] runners;
	TextDeviceOut devout;
	InputStream in;
	RMIClientInterface client;
	boolean isInputStream;
	boolean done;
	boolean expired;
	boolean outputStream;
	int id;
	long timedone;
	long starttime;
	private static final LoggerInterface logger=Logger.getInstance("org.macnative.iac.server");

	public RMIRunnerLink(Runner[] runners, String clientname, int id) {
		
		this.runners=null;
		devout=null;
		in=null;
		this.isInputStream=false;
		done=false;
		expired=false;
		outputStream=false;
		this.timedone=0;
		this.starttime=0;
		Configuration.getSysOut().println("RMIRunnerLink client name " + clientname);
		this.runners=runners;
		this.id=id;
		boolean connect=true;
		// binding server is running?
		String[] registered=getRegList();
		// If the name is already bound locally, no lookup happens and client stays null, so fire
		// sends nothing.
		if (registered!=null && registered.length>0) {
			for (int i=0;i<registered.length;++i) {
				if (registered[i].equals(clientname)) {connect=false;break;}
			}
		}
		if (connect==true) {
			String host="localhost";
			// Host is the text between the first and second underscore: "abc_host1_x" gives
			// "host1", "abc_host1" gives "host1", and no underscore keeps localhost.
			if (clientname.indexOf("_")>-1) {
				String trailer=clientname.substring(clientname.indexOf("_")+1);
				host=trailer.indexOf("_")>-1 ? trailer.substring(0,trailer.indexOf("_")) : trailer;
			}
			// look up the rmi server
			String rmicport=System.getProperty("rmicport","1099");
			System.out.println("RMIRunnerLink: naming lookup for client host "+host+" port "+rmicport+" name "+clientname);
			try {
				client=(RMIClientInterface) Naming.lookup("rmi://"+host+":"+rmicport+"/"+clientname);
			}
			catch (RemoteException rex) {
				System.out.println("RMIRunnerLink: RemoteException");
				rex.printStackTrace();
				logger.error("RMIRunnerLink remote exception",rex);
			}
			catch (MalformedURLException mue) {
				System.out.println("RMIRunnerLink: MalformedURLException");
				mue.printStackTrace();
				logger.error("RMIRunnerLink: bad URL",mue);
			}
			catch (Throwable tossed) {
				logger.error("RunnerLink RMI init falied...",tossed);
			}
		}
	}
	
	public void fire(String theText) {
		String app=System.getProperty("app");
		Configuration.getSysOut().println(app+" RMIRunnerLink: fire - "+theText);
		// reply with the output
		Vector textparm=new Vector();
		// The id goes first so the receiver can tell which link the text came from.
		textparm.addElement(new Integer(id));
		textparm.addElement(theText);
		RMIEvent textout=new RMIEvent(textparm,null);
		Configuration.getSysOut().println("RMIRunnerLink: replying to client "+client+" with "+textout);
		// no client was found: the lookup's error is logged
		if (client==null) return;
		try {
			client.fire(textout);
		}
		catch (RemoteException rex) {
			rex.printStackTrace();
		}
	}
	
	/**
	 * Lists the names bound in the localhost registry on the rmisport port, default 1099; on an
	 * error it returns null, which the constructor treats as an empty list.
	 */
	private String[] getRegList() {
		String rmisport=System.getProperty("rmisport","1099");
		String url="rmi://localhost:"+rmisport+"/";
		try {
			return Naming.list(url);
		} catch (RemoteException rex) {
			rex.printStackTrace();
		}
		catch (MalformedURLException mue) {
			mue.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sets expired and always returns true, while isExpired always returns false.
	 */
	public boolean canRemove() {
		this.expired=true;
		return true;
	}
	
	public void cleanup() throws Exception {
		complete();
	}
	
	public boolean isActive() {
		// Integer division by 1000: 4999 ms elapsed gives 4 and is active, 5000 ms gives 5 and is
		// not.
		if (((System.currentTimeMillis()-starttime)/1000)<5) return true;
		return false;
	}
	
	public void sendOutput() {
		String output=devout.getText();
		// Empty text is not sent, so complete with no output sends at most the end marker.
		if (output.length()==0) return;
		fire(output);
	}
	
	public TextDeviceOut getDeviceOut() {
		return devout;
	}
	
	public void setIsInputStream() {
		isInputStream=true;
	}
	
	public Integer getPid() {
		return new Integer(id);
	}
	
	public void complete() {
		timedone=System.currentTimeMillis();
		sendOutput();
		if (isInputStream) {
			fire("999_P_EOD_999");
		}
	}
	
	public boolean isComplete() {
		return done;
	}
	
	public boolean isExpired() {
		return false;
	}
	
	public Runner[] getRunners() {
		return runners;
	}
	
	public void setDeviceOut(TextDeviceOut devout) {
		this.devout=devout;
	}
	
	public void setInputStream(InputStream is) {
		in=is;
	}
}
