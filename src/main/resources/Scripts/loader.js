// The Java task page's figures, over JMX from a Java process on this machine.
// HTMLTaskList runs this file in the Rhino engine, then jmxAttach(pid) and
// the functions below, each giving a java.util.ArrayList:
//   getThread10()     the 10 threads with most CPU: {id, name, state, cpu ms}
//   getGCInfo()       the garbage collectors: {name, collections, ms}
//   getArgs()         the JVM's options
//   compilerInfo()    {compiled, failed, invalidated, seconds} (jstat -compiler)
//   attachedHeap10()  the 10 biggest classes of the heap: {#, instances, bytes, class}

var jmxPid = null;
var jmx = null;

function jmxAttach(pid) {
	var vm = com.sun.tools.attach.VirtualMachine.attach(String(pid));
	try {
		var address = vm.startLocalManagementAgent();
		var url = new javax.management.remote.JMXServiceURL(address);
		jmx = javax.management.remote.JMXConnectorFactory.connect(url).getMBeanServerConnection();
		jmxPid = String(pid);
	} finally {
		vm.detach();
	}
}

function row(values) {
	var list = new java.util.ArrayList();
	for (var i = 0; i < values.length; i++)
		list.add(String(values[i]));
	return list;
}

function getThread10() {
	var threads = java.lang.management.ManagementFactory.newPlatformMXBeanProxy(jmx, java.lang.management.ManagementFactory.THREAD_MXBEAN_NAME, java.lang.management.ThreadMXBean);
	var infos = threads.getThreadInfo(threads.getAllThreadIds());
	var rows = [];
	for (var i = 0; i < infos.length; i++) {
		if (infos[i] == null)
			continue;
		var id = infos[i].getThreadId();
		rows.push({cpu: threads.getThreadCpuTime(id), info: infos[i]});
	}
	rows.sort(function(a, b) { return b.cpu - a.cpu; });
	var list = new java.util.ArrayList();
	for (var i = 0; i < rows.length && i < 10; i++) {
		var t = rows[i].info;
		list.add(row([t.getThreadId(), t.getThreadName(), t.getThreadState(), Math.round(rows[i].cpu / 1000000)]));
	}
	return list;
}

function getGCInfo() {
	var gcs = java.lang.management.ManagementFactory.getPlatformMXBeans(jmx, java.lang.management.GarbageCollectorMXBean);
	var list = new java.util.ArrayList();
	for (var i = 0; i < gcs.size(); i++) {
		var gc = gcs.get(i);
		list.add(row([gc.getName(), gc.getCollectionCount(), gc.getCollectionTime()]));
	}
	return list;
}

function getArgs() {
	var runtime = java.lang.management.ManagementFactory.newPlatformMXBeanProxy(jmx, java.lang.management.ManagementFactory.RUNTIME_MXBEAN_NAME, java.lang.management.RuntimeMXBean);
	return new java.util.ArrayList(runtime.getInputArguments());
}

// the compile counts are not served over JMX since Java 9: jstat reads them
function compilerInfo() {
	var jstat = new java.io.File(java.lang.System.getProperty("java.home"), "bin/jstat").getPath();
	var proc = new java.lang.ProcessBuilder(jstat, "-compiler", jmxPid).redirectErrorStream(true).start();
	var rdr = new java.io.BufferedReader(new java.io.InputStreamReader(proc.getInputStream()));
	var header = rdr.readLine();
	var values = String(rdr.readLine()).trim().split(/\s+/);
	rdr.close();
	proc.waitFor();
	return row(values.slice(0, 4));
}

function attachedHeap10() {
	var diag = new javax.management.ObjectName("com.sun.management:type=DiagnosticCommand");
	var noargs = java.lang.reflect.Array.newInstance(java.lang.String, 0);
	var histo = String(jmx.invoke(diag, "gcClassHistogram", [noargs], ["[Ljava.lang.String;"]));
	var lines = histo.split("\n");
	var list = new java.util.ArrayList();
	for (var i = 0; i < lines.length && list.size() < 10; i++) {
		var words = lines[i].trim().split(/\s+/);
		if (/^\d+:$/.test(words[0]))
			list.add(row([words[0].replace(":", ""), words[1], words[2], words[3]]));
	}
	return list;
}
