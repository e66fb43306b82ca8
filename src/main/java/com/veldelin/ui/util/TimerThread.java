/*
 * Counts elapsed seconds on a thread that the constructor starts, incrementing index once per
 * one-second sleep. After each sleep the loop calls setThreadWait, which blocks on this object's
 * monitor while suspendFlag is set, until setResume clears the flag and notifies. stopCaculate
 * ends the loop after the current iteration. testSuspend and main drive suspend and resume and
 * print the results.
 */
package com.veldelin.ui.util;

public class TimerThread implements Runnable {
	
	  private String name;   
	  private Thread t;    
	  public long index = 0L;  
	  public boolean isCaculate = true;
	  private boolean suspendFlag = false; // 控制是否挂起的标志
	  
	  public TimerThread(String name) {    
	    this.name = name;   
	    t = new Thread(this,name);   
	    t.start();
	  }    
	  
	  public void run(){
	    while(isCaculate){
	    	try {   
	    		// index is incremented before the sleep, so it already reads 1 during the first
	    		// second.
	    		index ++;
		        Thread.sleep(1000);
		        // Suspension only takes effect here, so after setSuspendFlag the count can still
		        // advance once.
		        setThreadWait(); // 判断线程是否挂起；
	    	} catch (InterruptedException e) {   
		        e.printStackTrace();   
		    }   
	    }
	  } 
	  
	  public synchronized long getTime(){
		  return index;
	  }
	  
	  public void stopCaculate(){
		  this.isCaculate = false;
	  }
	  
	  public synchronized void setThreadWait(){
	        	
	        	while(suspendFlag){
	        		try{
	        			this.wait();
	        		}catch(InterruptedException e){
	        			e.printStackTrace();
	        		}
	        	}
	  }
	  
	  public void setSuspendFlag(){
	        	
	        	this.suspendFlag = true;
	    }
	    
	    public synchronized void setResume(){
	        	
	        	this.suspendFlag = false;
	        	notify();
	    }
	  
	  public String getName(){
		  return this.name;
	  }
	  
	  public Thread getT(){
		  return this.t;
	  }
	  
	  public void testSuspend(){
		  TimerThread one = new TimerThread("one");
		  TimerThread two = new TimerThread("two");
		  
		  try{
			  Thread.sleep(1000);
			  System.out.println("suspending thread " + one.getName());
			  one.setSuspendFlag();
			  
			  Thread.sleep(1000);
			  System.out.println("resuming thread " + one.getName());
			  one.setResume();
			  
			  System.out.println("suspending thread " + two.getName());
			  two.setSuspendFlag();
			  
			  Thread.sleep(1000);
			  System.out.println("resuming thread " + two.getName());
			  two.setResume();
			  
			  one.getT().join();
			  two.getT().join();
			  
		  }catch(InterruptedException e){
			  e.printStackTrace();
		  }
		  
		  System.out.println("main thread exit");
	  }
		  
	  
	  public static void main(String args[]) {   
		 TimerThread threadSuspend = new TimerThread("TimerDemo start...");
		      
		  try{
		  Thread.sleep(3000);
		  threadSuspend.setSuspendFlag();
		  
		  Thread.sleep(3000);
		  threadSuspend.setResume();
		  }catch(InterruptedException e){
			  e.printStackTrace();
		  }
		  
		  // The timer thread is never stopped, so it keeps counting after this line.
		  System.out.println(threadSuspend.getTime() + "============");
		  
	  }
	

}
