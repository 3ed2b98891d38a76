/*
 * Turns one shell command line into an ordered array of Runner objects from
 * GestaltClasses.getRunner, mostly one per command segment, and wires their input and output
 * streams for pipes and file redirection. A line is split on spaces, each token's $name and
 * ${name} references are expanded by varparse, and the recursive four-argument parse reads a
 * segment's first token for special forms (leading redirect, &, ;, |, #, backtick, numeric values,
 * aliases) before scanning the remaining tokens into argument strings. Most segments end by adding
 * a Runner and, if tokens remain, parsing the rest as a new segment. The pending assignment label,
 * the pipe stream pout and origArgs are instance fields shared across those recursive calls, so
 * the segment that writes into a pipe has to be parsed before the segment starting with | reads
 * pout.
 */
package org.velreto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.velreto.common.Configuration;
import org.velreto.common.ShellInstance;
import org.velreto.common.SymbolTable;
import org.velreto.psuedoGestalt.GestaltClasses;
import org.velreto.psuedoGestalt.Runner;

/**
 * Parse command arguments to support C shell style variable handling.<br>
 * <code>$varname</code> or <code>${varname}</code><br>
 * Pipe<br>
 * Redirection
 */
public class CommandParser {

	// async run mode
	int ASYNC = 1;

	/**
	 * Holds the path of a redirection target only when it was given as a single unquoted token
	 * (the branch that checks ';', last position or an existing file); other redirect forms leave
	 * it unchanged.
	 */
	String pathout = null;

	/**
	 * When true, parse traces its decisions to System.out; nothing in this class sets it.
	 */
	boolean verbose = false;

	/**
	 * Input stream that a segment starts with when it is reached through the two-argument parse,
	 * which every later segment uses, so a '<' redirect affects only the segment that names it.
	 */
	InputStream defaultIn = System.in;

	PrintStream defaultOut = System.out;

	/**
	 * PipedOutputStream created when a '|' token ends a segment; the next segment, which begins
	 * with the '|' token, wraps it in a PipedInputStream and then clears it, so it bridges exactly
	 * one pair of segments.
	 */
	PipedOutputStream pout = null;

	/**
	 * Run mode each segment starts with; a trailing '&' on the command token, or an '&' token
	 * right after it, switches that segment to ASYNC.
	 */
	int defaultAsync = 0;

	/**
	 * Pending assignment target in the "hp" REPL: set when a command token is followed by '=' or
	 * '<-', and read and cleared when an AssignmentOperation runner is built for the value that
	 * follows.
	 */
	private String label = null;

	/**
	 * Command name put in place of a quoted first token when a label is pending, so that token is
	 * rescanned as an argument and the quoted-string branch builds the assignment.
	 */
	private static final String assign = "ASSIGN";

	/**
	 * Tokens before variable expansion; the foreign REPL runners receive this whole array rather
	 * than the parsed arguments.
	 */
	private String[] origArgs = null;
	
	/**
	 * Chosen by the "repl" system property, default "hp"; it selects between the built-in
	 * assignment handling and the us.ixtaro.repl runner classes.
	 */
	private String repl = System.getProperty("repl","hp");
	
	/**
	 * Splitting on a single space means repeated spaces yield empty tokens, which the later checks
	 * see as tokens of length zero.
	 */
	public Runner [] parse (String cmd) {
	
		origArgs = cmd.split(" ");
		String [] args = new String[origArgs.length];
		
		// varck writes its results into the array it is given, so parsing a copy keeps origArgs
		// holding the unexpanded tokens.
		System.arraycopy(origArgs,0,args,0,origArgs.length);
		
		return parse(args);
	}
	
	/**
	 * origArgs is filled here only while it is still null, so after parse(String) has set it, this
	 * overload keeps that earlier value.
	 */
	public Runner []  parse (String [] argsin) {

		if (origArgs == null){
			origArgs = new String[argsin.length];
			System.arraycopy(argsin, 0, origArgs, 0, argsin.length);
		}

		// initial variable substitution

		String [] newargs = varck (argsin);
		Vector <Runner> runners = new Vector <Runner> ();

		parse (newargs,runners);

		// The array keeps the order in which segments added their runners, left to right across
		// the line.
		Runner [] runs = new Runner[runners.size()];

		for (int i = 0;i < runners.size(); i++) {
			runs[i] = runners.elementAt(i);
		}

		return runs;
	}

	/**
	 * The default streams and run mode are read only when a new segment starts, so they must be
	 * set before calling parse.
	 */
	public void setDefaultIn (InputStream in) {
		defaultIn = in;
	}

	public void setDefaultOut (PrintStream out) {
		defaultOut = out;
	}

	public void setDefaultAsync (int async) {
		defaultAsync = async;
	}

	/**
	 * Later segments always restart here with the default streams, so redirects and pipes from an
	 * earlier segment do not carry over except through pout.
	 */
	void parse (String [] argsin,Vector <Runner> runners) {
		parse (argsin, runners, defaultIn, defaultOut);
	}

	/**
	 * Parses one segment starting at argsin[0] and appends its runner to runners, recursing for
	 * any tokens left after a terminator (';', '|', a redirect target or a closing quote); in and
	 * out are reassigned locally as redirects and pipes are found.
	 */
	void parse (String [] argsin,
				Vector<Runner> runners,
				InputStream in,
				PrintStream out) {

		// Argument strings collected for the command's runner, in order.
		Vector <String> vouts = new Vector <String> ();

		int idx = 0;
		int async = defaultAsync;
		// Position of the command token; the '='/'<-' test needs the operator to sit right after
		// it.
		int cmdidx = -1;
		// True while no accumulated argument is open; the end-of-line flush adds the accumulator
		// only when this is false.
		boolean start = true;
		// Set when the segment begins with '<' or '>', so the redirection is applied to the last
		// runner already in runners instead of building a new one.
		boolean rere = false;
		// Guards the lookahead at argsin[idx] in the '&' and ';' checks, which would otherwise
		// index past a one-token array.
		boolean single = false;

		// Joins several tokens into one argument between break tokens, as chosen by breakChar.
		StringBuffer accumulator = null;
		String breakChar = null;

		String command = null;

		// An empty token array adds no runner.
		if (argsin.length == 0) {
			return;
		}

		cmdidx = idx;
		command = argsin[idx++];
		
		if (argsin.length == 1) {
			single = true;
		}

		// if REPL is HP & label set & it looks like a commandable value,
		// then it's a value assignment
		if (repl.equals("hp") && (label != null && command.startsWith("\""))) {
			// idx goes back to 0 so the token loop sees the quoted value itself.
			idx--;
			command = assign;
		}

		if (this.verbose) {
			System.out.println("CommandParser: command inited to " + command);
		}

		// Only the digit test for value-like first tokens reads this character.
		char c = command.charAt(0);

		// only the async character, in, redirect in, or redirect out ?
outer:
		{

			// A segment such as "> out.txt" stepping idx back to 0 lets the token loop read the
			// redirect token itself; rere then sends the stream to the previous runner.
			if (command.startsWith(">") || command.startsWith("<")) {
				rere = true;
				if (idx != 0) {
					idx--;
				}
				break outer;
			}

			// Both "job&" and "job &" select async mode; the first strips the suffix, the second
			// skips over the '&' token.
			if (command.endsWith("&") || (!single && argsin[idx].equals("&"))) {

				async = ASYNC;

				if (command.endsWith("&")) {
					command = command.substring(0,command.lastIndexOf("&"));
				} else {
					idx++;
				}

				break outer;
			}

			// if only the semicolon, no parms (aka default in console case)
			// or if semicolon is last char of command
			// then exec command as if no parms.
			if (command.endsWith(";") || (!single && argsin[idx].equals(";"))) {

				if (command.endsWith(";")) {
					command =
						command.substring(0,command.lastIndexOf(";"));
				} else {
					idx++;
				}

				// Built with no arguments at all, since the ';' ends the command right after its
				// name.
				Runner cmdrun =
					GestaltClasses.getRunner
						(command,
						 new String[0],
						 async, null,
						 in, out);

				// With no runner for the name, the token becomes the single argument of an
				// AssignmentOperation and the tokens after the ';' are not parsed.
				if (cmdrun == null) {
					cmdrun = GestaltClasses.getRunner
						("org.velreto.cmds.AssignmentOperation",
						 new String[]{command},
						 0, null, in, out);
					runners.addElement(cmdrun);
				} else {
					runners.addElement(cmdrun);
					// idx is already past the ';' token here, so the copy starts at the next
					// segment.
					String [] newargs = new String[argsin.length-idx];
					arraycopy(argsin,newargs,idx);
					parse(newargs,runners);
				}

				return;
			}

			// Start of the reading side of a pipe: for "ls | sort" the first segment leaves pout
			// set, this segment gets ["|","sort"], in becomes a PipedInputStream on pout, and the
			// command becomes "sort" with idx at 2.
			if (command.equals("|")) {
				if (runners.size() == 0) {
					System.out.println ("CommandParser: Nothing to pipe to");
					break outer;
				}
				if (this.verbose) {
					System.out.println
						("CommandParser: setting in to piped input stream on |");
				}
				if (pout != null) {
					try {
						in = new PipedInputStream(pout);
					} catch (IOException ioex) {
						ioex.printStackTrace();
					}
					if (this.verbose) {
						System.out.println ("CommandParser: in set to " + in + " nulling pout");
					}
					pout = null;
				} else {
					System.out.println ("CommandParser: Nothing to pipe from");
				}
				command = argsin[idx++];
				break outer;
			}

			// "#5" or "#-2" is evaluated by mbeval with the whole token as its argument; any other
			// '#' prefix stays the command name.
			if (command.startsWith("#")) {

				if (command.length() > 1) {
					char c1 = command.charAt(1);

					if (Character.isDigit(c1) || c1 == '-') {
						idx--;
						command = "mbeval";
					}
				}
				break outer;
			}

			// Backtick capture makes the quoted command text the value of the pending label
			// through CommandAssignment; it needs the "hp" REPL and a label.
			if (command.startsWith("`")) {

				if (label != null && repl.equals("hp")) {

					StringBuilder tmp =
						new StringBuilder (command.substring(1));

					int la = idx;

					// `cmd` alone closes its own backtick
					if (command.length() > 1 && command.endsWith("`")) {
						// A token closed on both sides loses its trailing backtick, and its slot
						// is rewritten to a lone backtick so the scan below stops on it at once;
						// for ["`date`"] the text becomes "date " and idx lands on 0, the last
						// token, so the method returns.
						tmp.setLength(tmp.length() - 1);
						argsin[--la] = "`";
					}

					// Gathers tokens up to one ending in '`' or '`;'; for ["`ls","-l`"] the loop
					// stops at index 1 and the text becomes "ls -l".
					while (la < argsin.length) {
						if (!(argsin[la].endsWith("`") ||
							  argsin[la].endsWith("`;"))) {
							tmp.append(" " + argsin[la]);
							la++;
						} else {
							break;
						}
					}

					// no closing backtick
					if (la >= argsin.length) {
						// Without a closing backtick no runner is built here, and parsing
						// continues with the backtick token as the command.
						break outer;
					}

					tmp.append(" ");
					if (la == idx) {
						tmp.append (argsin[la].substring
									(0,argsin[la].lastIndexOf("`")));
					} else {
						tmp.append (argsin[la].substring
									(0,argsin[la].lastIndexOf("`")));
					}

					Runner cmdrun =
						GestaltClasses.getRunner
							("org.velreto.cmds.CommandAssignment",
							 new String [] {label,tmp.toString()},
							 0, null, in, out);
					runners.addElement(cmdrun);
					idx = la;
					start = true;
					if (idx == argsin.length -1) {
						return;
					}
				} else {
					System.out.println
						("` currently only supported for assignments");
					return;
				}

				break outer;
			}

			// A first token of "-", "+" or starting with a digit is a value rather than a command
			// name.
			if (command.equals("-") ||
				command.equals("+") ||
				Character.isDigit(c)) {

				if (label != null && repl.equals("hp")) {
					// For "x = 5" the label branch below sets label to "x" and parses ["5"], which
					// reaches here and builds AssignmentOperation with {"x","5"}; any further
					// tokens become a new segment with the same streams.
					runners.addElement
						(GestaltClasses.getRunner
						 ("org.velreto.cmds.AssignmentOperation",
						  new String [] {label, command},
						  0, null, in, out));
					label = null;
					if (argsin.length == 1) {
						// only the operation, simple assignment
						return;
					}
					String [] newargs = new String[argsin.length-1];
					System.arraycopy(argsin,1,newargs,0,newargs.length);
					parse(newargs, runners, in, out);
					return;
				}
				// if a property is set to redirect this to another shell
				// handle it.
				if (repl.equals("jshell")) {
					// Each foreign REPL receives the full token array and the rest of the line is
					// not parsed here.
					runners.addElement
						(GestaltClasses.getRunner
						 ("us.ixtaro.repl.JShellReplImpl",
						  argsin, 0, null, in, out));
					return;
				}

				if (repl.equals("groovy")) {
					runners.addElement
						(GestaltClasses.getRunner
						 ("us.ixtaro.repl.GroovyReplImpl",
						  argsin, 0, null, in, out));
					return;
				}

				if (repl.equals("r")) {
					runners.addElement
						(GestaltClasses.getRunner
						 ("us.ixtaro.repl.RReplImpl",
						  argsin, 0, null, in, out));
					return;
				}

				if (repl.equals("rhino")) {
					runners.addElement
						(GestaltClasses.getRunner
						 ("us.ixtaro.repl.RhinoReplImpl",
						  argsin, 0, null, in, out));
					return;
				}

				if (repl.equals("yql")) {
					runners.addElement
						(GestaltClasses.getRunner
						 ("us.ixtaro.repl.YQLReplImpl",
						  argsin, 0, null, in, out));
					return;
				}

				// With no REPL match the value goes to mbeval, with idx stepped back so the value
				// itself is its first argument.
				idx--;
				command = "mbeval";
				break outer;
			}

		} // outer:
		
		// An alias is a system property "alias.<command>"; its words replace the command and the
		// line is parsed again from them.
		String realcmd =
			System.getProperty("alias." + command);

		ArrayList<String> argsList =
			new ArrayList<String> (Arrays.asList(argsin));

		if (realcmd != null) {
			// $1 or ${1} in the alias text takes the matching token from argsList and nulls it
			// there; for alias "echo $1" and the line "say hi", cmd becomes ["echo","hi"] and
			// argsList ["say",null].
			String [] cmd =
				varparse(realcmd, new Hashtable<String,String>(), argsList)
					.split("\\s");

			// Removes the nulls left by consumed positional tokens so aliasOverride and the copy
			// below see only unused tokens.
			boolean done = false;
			while (!done) {
				done = true;
				for (int i =0;i<argsList.size();i++) {
					if (argsList.get(i) == null) {
						argsList.remove(i);
						done = false;
						break;
					}
				}
			}

			aliasOverride(argsList, cmd);

			// Alias words come first, then the line's tokens from idx on; for alias.ll="ls -l" and
			// "ll /tmp", aParms is ["ls","-l","/tmp"].
			String [] aParms = new String[cmd.length + argsList.size() - idx];

			int i = 0;

			for (i=0;i<cmd.length;i++) {
				aParms[i] = cmd[i];
			}

			while (idx < argsList.size()) {
				aParms[i] = argsList.get(idx);
				idx++;
				i++;
			}

			// The current in and out are passed on, so an aliased command still reads from a pipe
			// or redirect set earlier in this segment.
			parse (aParms, runners, in, out);
			return;
		}

		if (this.verbose) {
			System.out.println ("CommandParser: command is " +
								command + " args " + argsList);
		}

		// Picks how plain tokens are grouped into arguments, from the "<command>.parse" property.
		breakChar = getBreak (command);

		for (; idx < argsin.length; idx++) {
			if (this.verbose) {
				System.out.println ("CommandParser: parsing at " + argsin[idx]);
			}

			// if a mainban evaluation, toss parms on to eval as a single set
			// ignore the command name.

			if (command.equals("mbeval")) {
				// mbeval takes every remaining token as its own argument, unchanged.
				vouts.addElement(argsin[idx]);
			} else {

				// if REPL is hp and the token following the command is
				// '=' or '<-', the command is a label in an assignment;
				// set it as label and parse the remaining as a new command.
				if (repl.equals("hp") &&
					((idx - cmdidx) == 1) &&
					(argsin[idx].equals("=") || argsin[idx].equals("<-"))) {

					// The command token was the assignment target; the tokens after the operator
					// are parsed as the value with the same streams, and that parse uses or clears
					// the label.
					label = command;

					String [] newargs = new String[argsin.length - idx - 1];

					System.arraycopy(argsin,idx+1,newargs,0,newargs.length);

					parse (newargs, runners, in, out);

					// done here for now
					return;
				}

				// if the parm starts with '-', it's the end of the
				// previous parm regardless of breakChar.
				if (argsin[idx].startsWith("-")) {
					// A token starting with '-' closes any open argument and stands alone, so
					// switches never merge with text.
					if (accumulator != null) {
						vouts.addElement (accumulator.toString());
					}
					vouts.addElement(argsin[idx]);
					accumulator = null;
					start = true;
				} else {

					// A token starting with the break string closes the open argument and opens a
					// new one; with "/" as break string, "cp /a b /c d" yields the arguments "/a
					// b" and "/c d".
					if (breakChar != null &&
						argsin[idx].startsWith(breakChar)) {
						if (accumulator != null) {
							vouts.addElement (accumulator.toString());
						}
						accumulator = new StringBuffer(argsin[idx]);
						start = false;
					} else {
						// A '#' after the command ends the line, so the runner is built from the
						// arguments so far and later tokens are dropped.
						if (argsin[idx].startsWith("#")
							&& (!command.equals("mbeval"))) {
							if (accumulator != null) {
								vouts.addElement (accumulator.toString());
							}
							Runner cmdrun =
								GestaltClasses.getRunner
								(command,
								 getParms(vouts),
								 async, null,
								 in, out);
							if (cmdrun == null) {
								cmdrun =
									GestaltClasses.getRunner
									("org.velreto.cmds.AssignmentOperation",
									 new String[]{command},
									 0, null, in, out);
								runners.addElement(cmdrun);
							} else {
								if (in instanceof PipedInputStream) {
									cmdrun.setPipedIn(true);
								}
								runners.addElement(cmdrun);
							}
							return;
						} else {
							//redirection ?
							if (argsin[idx].startsWith(">") ||
								argsin[idx].startsWith("<")) {

								// rein picks '<', which changes in, over '>', which changes out.
								boolean rein = false;

								if (argsin[idx].startsWith("<")) {
									rein = true;
								}

								if (accumulator!=null) {
									vouts.addElement(accumulator.toString());
								}
								accumulator = null;
								int filepos;
								// The target is either glued to the symbol (">out.txt") or the
								// next token; a lone symbol at the end of the line leaves the loop
								// and the runner is built without a redirect.
								if (argsin[idx].length() > 1) {
									argsin[idx] = argsin[idx].substring(1);
									filepos = idx;
								} else {
									// a lone symbol ending the line: nothing to redirect
									if (++idx == argsin.length) {
										break;
									}
									filepos = idx;
								}
								if (argsin[filepos].startsWith("\"")) {
									// single string quoted file name
									// we're good to go,
									// no loop required
									if (argsin[filepos].endsWith("\"") ||
										argsin[filepos].endsWith("\";")) {
										// Removes the quotes, and also a ';' after the closing
										// quote, since the cut is at the last '"'.
										argsin[filepos] =
											argsin[filepos].substring
												(1,argsin[filepos].
													lastIndexOf("\""));
										if (rein) {
											in = getIn (argsin[filepos]);
										} else {
											out = getOut (argsin[filepos]);
										}
										// second redirect op ?
										if (rere) {
											Runner cmdrun =
												runners.lastElement();
											if (rein) {
												cmdrun.setRedirectIn(true);
												cmdrun.setIn(in);
											} else {
												cmdrun.setRedirectOut(true);
												cmdrun.setOut(out);
											}
											if (in instanceof PipedInputStream){
												cmdrun.setPipedIn(true);
											}
											runners.setElementAt(cmdrun,runners.size()-1);

										} else {
											Runner cmdrun =
												GestaltClasses.getRunner
												(command,
												 getParms(vouts),
												 async, null,
												 in, out);
											if (cmdrun == null) {
												cmdrun =
													GestaltClasses.
													getRunner
													("org.velreto.cmds.AssignmentOperation",
													 new String[]{command},
													 0, null, in, out);
												runners.addElement(cmdrun);
											} else {
												if (rein) {
													cmdrun.setRedirectIn(true);
													cmdrun.setIn(in);
												} else {
													cmdrun.setRedirectOut(true);
													cmdrun.setOut(out);
												}
												if (in instanceof PipedInputStream){
													cmdrun.setPipedIn(true);
												}
												runners.addElement(cmdrun);
											}
										}
										// Anything after the target token is parsed as a new
										// segment with the default streams.
										if (argsin.length > ++filepos) {
											String [] newargs = new String[argsin.length - filepos];
											arraycopy(argsin,newargs,filepos);
											parse(newargs,runners);
										}

										return;
									} else {
										// start or continue stringify
										if ((argsin.length - filepos) > 1) {

											// A quoted multi-token path such as > "my out.txt"
											// arrives as ["\"my","out.txt\""] and is joined into
											// "my out.txt"; if no token closes the quote, control
											// drops to the unquoted handling below.
											accumulator =
												new StringBuffer
												(argsin[filepos].
													substring(1));
											int i = filepos + 1;

											while (i < argsin.length) {
												if (!argsin[i].endsWith("\"") &&
													!argsin[i].endsWith("\";")) {
													accumulator.append(" "+argsin[i]);
												} else {
													break;
												}
												i++;
											}
											// closing quote found
											if (i < argsin.length) {
												argsin[i] =
													argsin[i].
														substring(0,argsin[i].
															lastIndexOf("\""));
												accumulator.append(" "+argsin[i]);
												if (rein) {
													in = getIn (accumulator.toString());
												} else {
													out = getOut (accumulator.toString());
												}
												if (rere) {
													Runner cmdrun =
														runners.lastElement();
													if (rein) {
														cmdrun.setRedirectIn(true);
														cmdrun.setIn(in);
													} else {
														cmdrun.setRedirectOut(true);
														cmdrun.setOut(out);
													}
													if (in instanceof PipedInputStream){
														cmdrun.setPipedIn(true);
													}
													runners.setElementAt(cmdrun,runners.size()-1);
												} else {

													Runner cmdrun =
														GestaltClasses.getRunner
														(command,
														 getParms(vouts),
														 async, null,
														 in, out);
													if (cmdrun == null) {
														cmdrun =
															GestaltClasses.getRunner
															("org.velreto.cmds.AssignmentOperation",
															 new String[]{command},
															 0, null, in, out);
														runners.addElement(cmdrun);
													} else {
														if (rein) {
															cmdrun.setRedirectIn(true);
															cmdrun.setIn(in);
														} else {
															cmdrun.setRedirectOut(true);
															cmdrun.setOut(out);
														}
														if (in instanceof PipedInputStream){
															cmdrun.setPipedIn(true);
														}
														runners.addElement(cmdrun);
													}
												}
												// i is moved past the token holding the closing
												// quote before the rest is copied.
												if (argsin.length > ++i) {
													String [] newargs = new String[argsin.length - i];
													arraycopy(argsin,newargs,i);
													parse(newargs,runners);
												}
												return;
											}
										}
									}

								}

								// unquoted or unterminated quoted path.
								// multiple spaced literal.

								if (argsin[filepos].endsWith(";") ||
									(argsin.length-filepos) == 1 ||
									(new File(argsin[filepos])).exists()) {
									if (argsin[filepos].endsWith(";")) {
										argsin[filepos] =
											argsin[filepos].
											substring(0,argsin[filepos].
													  lastIndexOf(";"));
									}
									this.pathout = argsin[filepos];
									if (rein) {
										in = getIn (argsin[filepos]);
									} else {
										out = getOut (argsin[filepos]);
									}
									if (rere) {
										Runner cmdrun =
											runners.lastElement();
										if (rein) {
											cmdrun.setRedirectIn(true);
											cmdrun.setIn(in);
										} else {
											cmdrun.setRedirectOut(true);
											cmdrun.setOut(out);
										}
										if (in instanceof PipedInputStream){
											cmdrun.setPipedIn(true);
										}
										runners.setElementAt(cmdrun,runners.size()-1);
									} else {
										Runner cmdrun =
											GestaltClasses.getRunner
											(command,
											 getParms(vouts),
											 async, null,
											 in, out);
										if (cmdrun == null) {
											cmdrun =
												GestaltClasses.getRunner
												("org.velreto.cmds.AssignmentOperation",
												 new String[]{command},
												 0, null, in, out);
											runners.addElement(cmdrun);
										} else {
											if (rein) {
												cmdrun.setRedirectIn(true);
												cmdrun.setIn(in);
											} else {
												cmdrun.setRedirectOut(true);
												cmdrun.setOut(out);
											}
											if (in instanceof PipedInputStream){
												cmdrun.setPipedIn(true);
											}
											runners.addElement(cmdrun);
										}
									}
									if (argsin.length > ++filepos) {
										String [] newargs = new String[argsin.length - filepos];
										arraycopy(argsin,newargs,filepos);
										parse(newargs,runners);
									}

									return;

								} else { // multi-value path

									accumulator =
										new StringBuffer(argsin[filepos++]);

									// A lone ";" token ends the path without adding to it.
									while (filepos < argsin.length) {
										if (!argsin[filepos].endsWith(";")
											&&!argsin[filepos].equals(";")){
											accumulator.append(" "+argsin[filepos]);
											filepos++;
										} else {
											if (!argsin[filepos].equals(";")) {

												accumulator.append(" "+
																   argsin[filepos].
																   substring(0,argsin[filepos].
																			 lastIndexOf(";")));
											}
											break;
										}
									}
									if (rein) {
										in = getIn (accumulator.toString());
									} else {
										out = getOut (accumulator.toString());
									}
									if (rere) {
										Runner cmdrun =
											runners.lastElement();
										if (rein) {
											cmdrun.setRedirectIn(true);
											cmdrun.setIn(in);
										} else {
											cmdrun.setRedirectOut(true);
											cmdrun.setOut(out);
										}
										if (in instanceof PipedInputStream){
											cmdrun.setPipedIn(true);
										}
										runners.setElementAt(cmdrun,runners.size()-1);
									} else {
										Runner cmdrun =
											GestaltClasses.getRunner
											(command,
											 getParms(vouts),
											 async, null,
											 in, out);
										if (cmdrun == null) {
											cmdrun =
												GestaltClasses.getRunner
												("org.velreto.cmds.AssignmentOperation",
												 new String[]{command},
												 0, null, in, out);
											runners.addElement(cmdrun);
										} else {
											if (in instanceof PipedInputStream){
												cmdrun.setPipedIn(true);
											}
											runners.addElement(cmdrun);
										}
									}
									// When no ';' was found filepos reaches argsin.length, and
									// after the increment nothing is left to parse.
									if (argsin.length > ++filepos) {
										String [] newargs = new String[argsin.length - filepos];
										arraycopy(argsin,newargs,filepos);
										parse(newargs,runners);
									}

									return;

								}
							} else {
								// a parm starting with "
								if (argsin[idx].startsWith("\"")) {
									StringBuffer tmp = new StringBuffer();
									if (argsin[idx].length() > 1) {
										argsin[idx] = argsin[idx].substring(1);
									} else {
										argsin[idx] = " ";
									}
									boolean termed = false;

									for (int la = idx;la < argsin.length; la++) {
										if (argsin[la].endsWith("\"") ||
											argsin[la].endsWith("\";")) {
											// Only '";' ends the whole command here; a plain
											// closing quote lets scanning go on.
											if (argsin[la].endsWith(";")) {
												termed = true;
											}
											if (accumulator != null) {
												vouts.addElement (accumulator.toString());
											}
											if (la == idx) {
												tmp.append (argsin[la].substring
															(0,argsin[la].lastIndexOf("\"")));
											} else {
												tmp.append
													(" " + argsin[la].substring
													 (0,argsin[la].lastIndexOf("\"")));
											}

											vouts.addElement(tmp.toString());

											// done
											if (termed) {

												Runner cmdrun;
												if (label != null) {
													// With a pending label the quoted text is the
													// assigned value, so the label goes first in the
													// argument list and is cleared.
													vouts.insertElementAt(label,0);
													label = null;
													cmdrun = GestaltClasses.getRunner
														("org.velreto.cmds.AssignmentOperation",
														 getParms(vouts), 0, null, in, out);
												} else {
													cmdrun =
														GestaltClasses.getRunner
														(command,
														 getParms(vouts),
														 async, null,
														 in, out);
													if (cmdrun == null) {
														cmdrun = GestaltClasses.getRunner
															("org.velreto.cmds.AssignmentOperation",
															 new String[]{command},
															 0, null, in, out);
													}
												}
												if (in instanceof PipedInputStream){
													cmdrun.setPipedIn(true);
												}
												runners.addElement(cmdrun);

												if (argsin.length > ++la) {
													String [] newargs = new String[argsin.length - la];
													arraycopy(argsin,newargs,la);
													parse(newargs,runners);
												}

												return;
											} else {
												// done
												if (label != null) {
													// assignment
													vouts.insertElementAt(label,0);
													label = null;

													// Prints each assignment argument on System.out
													// before the runner is built.
													for (String s: getParms(vouts)) {
														System.out.println(s);
													}

													Runner cmdrun =
														GestaltClasses.getRunner
														("org.velreto.cmds.AssignmentOperation",
														 getParms(vouts), 0, null, in, out);

													runners.addElement(cmdrun);


													if (argsin.length > ++la) {
														String [] newargs = new String[argsin.length - la];
														arraycopy(argsin,newargs,la);
														parse(newargs,runners);
													}
													return;
												}
												// idx moves to the closing token so the loop's
												// increment continues right after the quoted
												// argument.
												idx = la;
												start = true;
												accumulator = null;
												break;
											}
										} else {
											// multiple parm quoted string
											if (argsin[la].endsWith(";")) {
												// unterminated. oops.
												break;
											}
											// When the quote never closes, or a token ends in ';'
											// first, the joined text is discarded and the loop
											// resumes at the token after the opening one.
											if (la == idx) {
												tmp.append(argsin[la]);
											} else {
												tmp.append(" " + argsin[la]);
											}
										}
									}
									continue;
								} else {

									// A '|' token ends this segment as the pipe's writer: out is
									// swapped for a PrintStream over a new pout and the runner
									// always runs ASYNC, whatever '&' said.
									if (argsin[idx].startsWith("|")) {

										PrintStream lineOut = out;
										this.pout = new PipedOutputStream();
										out = new PrintStream (this.pout);

										if (this.verbose) {
											System.out.println ("CommandParser: out set to " +
																out +
																" wrapping piped out " +
																pout +
																" on |");
										}

										if (accumulator != null) {
											vouts.addElement (accumulator.toString());
										}

										Runner cmdrun =
											GestaltClasses.getRunner
											(command,
											 getParms(vouts),
											 ASYNC, null, in, out);

										// Without a runner for the name, the assignment writes to
										// the stream the segment had before the pipe, and the rest
										// of the line is not parsed.
										if (cmdrun == null) {
											cmdrun = GestaltClasses.getRunner
												("org.velreto.cmds.AssignmentOperation",
												 new String[]{command},
												 0,
												 null,
												 in,lineOut);
											runners.addElement(cmdrun);

										} else {
											cmdrun.setPipedOut(true);
											if (in instanceof PipedInputStream){
												cmdrun.setPipedIn(true);
											}
											runners.addElement(cmdrun);

											// The copy starts at the '|' token itself so the next
											// segment enters the '|' branch and connects its input
											// to pout.
											if (argsin.length > idx + 1) {
												String [] newargs = new String[argsin.length - idx];
												arraycopy(argsin,newargs,idx);
												parse (newargs, runners);
											} else {
												System.out.println ("CommandParser: nothing to pipe to");
											}

										}

										return;
									}

									// find those pesky ";"s

									if (argsin[idx].endsWith(";")) {
										// The text before the ';' joins any open argument; a lone
										// ";" adds nothing.
										if (argsin[idx].length() > 1) {
											if (accumulator != null) {
												accumulator.append (" " + argsin[idx].substring(0,argsin[idx].lastIndexOf(";")));
											} else {
												accumulator = new StringBuffer(argsin[idx].substring(0,argsin[idx].lastIndexOf(";")));
											}
										}

										if (accumulator != null) {
											vouts.addElement (accumulator.toString());
										}

										Runner cmdrun =
											GestaltClasses.getRunner
											(command,
											 getParms(vouts),
											 async, null,
											 in, out);

										if (cmdrun == null) {
											// With no runner for the name, other REPLs receive
											// origArgs, the whole unexpanded line; a repl value
											// matching none of these raises
											// IllegalArgumentException.
											if (!repl.equals("hp")) {
												if (repl.equals("groovy")) {
													cmdrun =
														GestaltClasses.getRunner
														("us.ixtaro.repl.GroovyReplImpl",
														 origArgs,0, null, in,out);
												} else {
													if (repl.equals("jshell")) {
														cmdrun =
															GestaltClasses.getRunner
															("us.ixtaro.repl.JShellReplImpl",
															 origArgs,0, null, in,out);
													} else {
														if (repl.equals("r")) {
															cmdrun = 
																GestaltClasses.getRunner
																("us.ixtaro.repl.RReplImpl",
																 origArgs, 0, null, in, out);
														} else {
															if (repl.equals("rhino")) {
																cmdrun = 
																GestaltClasses.getRunner
																("us.ixtaro.repl.RhinoReplImpl",
																 origArgs, 0, null, in, out);
															} else {
																if (repl.equals("yql")) {
																	cmdrun = 
																	GestaltClasses.getRunner
																	("us.ixtaro.repl.YQLReplImpl",
																	 origArgs, 0, null, in, out);
																} else {
																	if (repl.equals("rexx")) {
																		cmdrun = 
																		GestaltClasses.getRunner
																		("us.ixtaro.repl.RexxReplImpl",
																		 origArgs, 0, null, in, out);
																	} else {
																		throw new IllegalArgumentException("Unknown REPL " + repl);
																	}
																}
															}
														}
													}
												}
											} else {
												cmdrun = GestaltClasses.getRunner
													("org.velreto.cmds.AssignmentOperation",
													 new String[]{command},
													 0, null, in, out);
											}
											 runners.addElement(cmdrun);
										} else {
											if (in instanceof PipedInputStream){
												cmdrun.setPipedIn(true);
											}
											runners.addElement(cmdrun);

											// idx moves past the ';' token before the rest is
											// parsed as a new segment.
											if (argsin.length > ++idx) {
												String [] newargs = new String[argsin.length - idx];
												arraycopy(argsin,newargs,idx);
												parse(newargs,runners);
											}
										}

										return;
									}

									// not starting with a literal string, 
									// break at when break char encountered.
									if (breakChar.equals("none")) {
										vouts.addElement(argsin[idx]);
									} else {
										if (start) {
											accumulator = new StringBuffer(argsin[idx]);
										} else {
											accumulator.append(" " + argsin[idx]);
										}
										start = false;
									}
								}
							}
						}
					}
				}
			}
		}

		// fell through, eos

		if (this.verbose) {
			System.out.println
				("CommandParser: " +
				 "fell through to end of parse. command = " +
				 command + " repl =" + repl);
		}

		// Flushes the argument still open when the tokens ran out; with "none" mode start stays
		// true and nothing is open.
		if (!start) {
			if (accumulator != null) {
				vouts.addElement (accumulator.toString());
			}
		}

		Runner cmdrun = null;
		try {
			String [] runparms = getParms(vouts);

			cmdrun = GestaltClasses.getRunner
				(command,
				 runparms,
				 async, null,
				 in, out);

			// valid command ? no
			if (cmdrun == null) {
				// if a property is set to redirect this to another shell
				// handle it.
				String replClass = null;

				if (repl.equals("jshell")) {
					replClass = "us.ixtaro.repl.JShellReplImpl";
				}
				if (repl.equals("groovy")) {
					replClass = "us.ixtaro.repl.GroovyReplImpl";
				}
				
				if (repl.equals("r")) {
					replClass = "us.ixtaro.repl.RReplImpl";
				}
				if (repl.equals("rhino")) {
					replClass = "us.ixtaro.repl.RhinoReplImpl";
				}
				if (repl.equals("yql")) {
					replClass = "us.ixtaro.repl.YQLReplImpl";
				}
				if (repl.equals("rexx")) {
					replClass = "us.ixtaro.repl.RexxReplImpl";
				}

				// For "y = z", when getRunner returns null for "z", this builds
				// AssignmentOperation with {"y","z"}; when the command equals the label or indexes
				// it, as "x[1]" does for label "x", only the command is passed.
				if (repl.equals("hp")) {
					// can we treat this as an implicit assignment ?
					// yes, if there is a label that isn't the same as the 
					// command and the command also isn't an indexing op
					// on the label.

					if ((label!=null) && (
							//symbolic assignment
							(!label.equals(command)) &&
							//array or map indexing
							(!command.startsWith (label + "["))) )  {
						// symbolic assignment
						cmdrun = GestaltClasses.getRunner
							("org.velreto.cmds.AssignmentOperation",
							 new String [] {label, command},
							 0, null, in, out);
					} else {
						// implicit symbolic assignment
						cmdrun = GestaltClasses.getRunner
							 ("org.velreto.cmds.AssignmentOperation",
							  new String [] {command},
							  0, null, in, out);
					}
				} else { 
					if (repl.equals("groovy") || 
						repl.equals("jshell") || 
						repl.equals("r") ||
						repl.equals("rhino") || 
						repl.equals("yql") || 
						repl.equals("rexx")) {
						// The REPL gets origArgs, the whole unexpanded line, not just this
						// segment.
						cmdrun = GestaltClasses.getRunner
							 (replClass, origArgs,0, null, in,out);
					} else {
						// For any other repl value cmdrun stays null.
						System.err.println ("Unsupported REPL " + repl); 
						System.out.println (command + " unhandled"); 
					}
				}

				// The label is cleared after any fallback, so it cannot leak into the next line.
				label = null;
			}
		} catch (Throwable tossed) {
			// Any failure while building the runner is printed to both the standard error stream
			// and the configured system output.
			tossed.printStackTrace();
			tossed.printStackTrace(Configuration.getSysOut());
		}

		if (this.verbose) {
			System.out.println
				("CommandParser: piped check input stream " + in);
		}

		if (in instanceof PipedInputStream) {
			cmdrun.setPipedIn(true);
		}
		runners.addElement(cmdrun);
	}

	/**
	 * If the command is overriding an alias value substitute it. Doesn't
	 * validate the supplied tag.
	 * 
	 * @param argsList parms list that will be reworked to remove the 
	 *     'override' values.
	 * @param cmd command alias array that needs to be overwritten
	 */
	void aliasOverride (ArrayList <String> argsList, String [] cmd) {
		
		// For each user switch that also appears as a word in the alias, the alias word after it
		// takes the user's value; alias "ls -w 80" with the line "ll -w 120 /tmp" gives cmd
		// ["ls","-w","120"] and argsList ["ll","/tmp"].
		for (int i = 0;i<argsList.size();i++) {
			String s = argsList.get(i);
			if (s.startsWith("-")) {
				for (int j = 0; j < cmd.length;j++) {
					if (s.equals(cmd[j]) && j + 1 < cmd.length && i + 1 < argsList.size()) {
						cmd[j + 1] = argsList.get(i+1);
						argsList.remove(i);
						// Removing twice at i drops the switch and then its value, which has
						// shifted into position i.
						argsList.remove(i);
						// recursive to handle cumulative overrides
						aliasOverride(argsList,cmd);
						return;
					}
				}
			}
		}
	}

	/**
	 * True when s starts with the break string or is exactly one of the characters > < & | ; " #.
	 */
	boolean isToken (String s, String breakChar) {
		String tokens = "><&|;\"#";
		if (breakChar != null && s.startsWith(breakChar)) {
			return true;
		}
		if ((s.length() == 1) && tokens.indexOf(s) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Expands $ references left to right and recurses on the text after each one; a reference that
	 * resolves to nothing is removed, while a $ at the end, before a space or before an unclosed
	 * brace is kept.
	 */
	public static final String varparse(String line,
	                                    Hashtable<String,String> argvars,
	                                    ArrayList<String> parms) {
		int varidx = line.indexOf("$");
		if (varidx > -1)  {
			String var = null;
			String value = null;
			String prefix = line.substring(0, varidx);
			String fromvar = line.substring(varidx);
			int vendidx = 0;

			// a $ with no name after it is kept as it is
			if (fromvar.length() == 1 || fromvar.charAt(1) == ' ') {
				return prefix + "$" + varparse(fromvar.substring(1), argvars, parms);
			}

			// For ${name} lookup tries argvars under "${name}", then under "name", then a
			// positional parm when name is numeric, then a system property, then the SymbolTable
			// entry's value.
			if (line.substring(varidx + 1, varidx + 2).equals("{")) {
				vendidx = fromvar.indexOf("}");
				if (vendidx > -1) {
					var = fromvar.substring(0, vendidx + 1);
					if (argvars != null) {
						value = argvars.get(var);
					}
					if (value == null) {
						var = fromvar.substring(2, vendidx);
						if (argvars != null) {
							value = argvars.get(var);
						}
						if ((value == null) && (parms != null) && (parms.size() > 0)) {
							try {
								// A positional parm is used once: its slot in parms becomes null
								// and the value is cached in argvars for repeats of the same
								// reference.
								int parmIdx = new Integer(var).intValue();
								value = parms.get(parmIdx);
								parms.remove(parmIdx);
								parms.add(parmIdx, null);
								argvars.put(var, value);
							}
							catch (NumberFormatException nfe) {
							}
						}
						if (value == null) {
							value = System.getProperty(var);
						}
						if (value == null) {
							ShellInstance instance = SymbolTable.get(var);
							if (instance != null) {
								value = instance.getIValue().toString();
							}
						}
					}
					if (value != null) {
						if (vendidx + 1 == fromvar.length()) {
							return prefix + value;
						}
						return prefix + value + varparse(fromvar.substring(vendidx + 1), argvars, parms);
					}

					if (vendidx + 1 == fromvar.length()) {
						return prefix;
					}
					return prefix + varparse(fromvar.substring(vendidx + 1), argvars, parms);
				}

				// no closing brace: the $ is kept as it is
				return prefix + "$" + varparse(fromvar.substring(1), argvars, parms);
			}

			// A plain name runs only to the next space, so "$HOME/bin" looks up "$HOME/bin" as a
			// whole.
			vendidx = fromvar.indexOf(" ");
			if (vendidx == -1) {
				var = fromvar;
			} else {
				var = fromvar.substring(0, vendidx);
			}
			if (argvars != null) {
				value = argvars.get(var);
			}

			// For "echo $1 done" with parms ["say","hi"], var is "$1", the value is "hi", parms
			// becomes ["say",null], and the result is "echo hi done".
			if ((value == null) && (parms != null) && (parms.size() > 0)) {
				try {
					int parmIdx = new Integer(var.substring(1)).intValue();
					value = parms.get(parmIdx);
					parms.remove(parmIdx);
					parms.add(parmIdx, null);
					argvars.put(var, value);
				}
				catch (NumberFormatException nfe) {
				}
			}
			if (argvars != null) {
				value = argvars.get(var);
			}

			// System properties and the SymbolTable are looked up by the name without its '$'.
			if (value == null) {
				if (vendidx == -1) {
					var = fromvar.substring(1);
				} else {
					var = fromvar.substring(1, vendidx);
				}
				value = System.getProperty(var);
			}
			if (value == null) {
				ShellInstance instance = SymbolTable.get(var);
				if (instance != null) {
					value = instance.getIValue().toString();
				}
			}
			if (value != null) {
				if (vendidx == -1) {
					return prefix + value;
				}
				// The remainder passed on still starts with the space that ended the name, so
				// spacing is kept.
				return prefix + value + varparse(fromvar.substring(vendidx), argvars, parms);
			}

			if (vendidx == -1) {
				return prefix;
			}
			return prefix + varparse(fromvar.substring(vendidx), argvars, parms);
		}

		return line;
	}

	/**
	 * Expands each token in place in the array it is given, with no positional parms, so $1 falls
	 * through to system properties and the SymbolTable.
	 */
	String [] varck (String [] argsin) {

		String [] argsout = argsin;

		for (int i = 0; i < argsin.length; i++) {
			argsout[i] = varparse (argsin[i], null, null);
		}

		return argsout;
	}

	/**
	 * Returns null only if the copy fails.
	 */
	String [] getParms (Vector<String> v) {
		try {
			String [] argsout = new String[v.size()];
			for (int i = 0; i < v.size(); i++) {
				argsout[i] = v.elementAt(i);
			}
			return argsout;
		} catch (Throwable tossed) {
			tossed.printStackTrace();
		}
		return null;
	}

	/**
	 * Index of the first token ending in ';', or -1 when none does.
	 */
	int term (String [] args) {
		for (int i =0;i < args.length; i++) {
			if (args[i].endsWith(";")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fills all of to from position fromidx of from, so to.length may be at most from.length minus
	 * fromidx.
	 */
	public void arraycopy (String [] from, String [] to, int fromidx) {
		System.arraycopy (from,fromidx,to,0,to.length);
	}

	/**
	 * If the file cannot be opened the error is printed and System.in is returned instead.
	 */
	InputStream getIn (String path) {
		try {
			return new FileInputStream(path);
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return System.in;
	}

	/**
	 * FileOutputStream creates or truncates the file; if it cannot be opened, the error is printed
	 * and System.out is returned.
	 */
	PrintStream getOut (String path) {
		try {
			return new PrintStream (new FileOutputStream (path));
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return System.out;
	}

	/**
	 * "<command>.parse" chooses grouping: "file" breaks on File.separator, "switch" on "-", "none"
	 * or an absent property gives "none", and any other value yields null.
	 */
	String getBreak (String command) {
		String parse =
			System.getProperty(command + ".parse","none");
		if (parse.equals("file")) {
			return File.separator;
		}
		if (parse.equals("none")) {
			return parse;
		}
		if (parse.equals("switch")) {
			return "-";
		}
		return null;
		
	}
}
