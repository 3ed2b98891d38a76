-- The running processes, one list a process:
-- {pid, name, creator, path, bundle id}
-- (a creator or bundle id that a process lacks reads "missing value")
set procs to {}
tell application "System Events"
	repeat with p in (every process)
		set end of procs to {unix id of p, name of p, (creator type of p) as text, POSIX path of (file of p), (bundle identifier of p) as text}
	end repeat
end tell
return procs
