/*
 * Holds one puzzle level: a list of nodes with positions, the connections between them, and the
 * target and solution connection lists. A level is filled either by parsing a text asset with
 * loadLevel or at random with generate. saveToFile writes the same section format back out.
 * Connections refer to nodes by 1-based position in the nodes list. isCrossed and
 * generateConnection use MathTasks.isLinesCross on those node positions. The node positions can be
 * saved and later restored.
 */
package com.lorrera.cutthesheep;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class Level {
	int back_id = 0;
	/**
	 * Active bounds. assignLand and assignPort overwrite them from one of the two bound sets
	 * below.
	 */
	float xmin = 0;
	float ymin = 0;
	float xmax = 320;
	float ymax = 480;
	/**
	 * These two bound sets are filled from the info row of a level file and are written back as
	 * integers by saveToFile.
	 */
	float xminp = 0;
	float yminp = 0;
	float xmaxp = 320;
	float ymaxp = 440;
	float xminl = 0;
	float yminl = 0;
	float xmaxl = 320;
	float ymaxl = 480;
	/**
	 * The four lists stay null until loadLevel creates them, so clear, generate and the connection
	 * checks need a prior loadLevel.
	 */
	ArrayList<Node> nodes = null ;
	/**
	 * Each Connection holds two 1-based node positions: firstNodeIndex 1 means nodes.get(0).
	 */
	ArrayList<Connection> connections = null ;
	ArrayList<Connection> targetConnections = null;
	ArrayList<Connection> solution = null;

	/**
	 * Holds copies of node coordinates only. Ids and flags are not kept.
	 */
	ArrayList<Node> backup_nodes = null;
	
	public Level() {}
	
	/**
	 * Copies the xminl..ymaxl set into the active bounds.
	 */
	void assignLand() {
		xmin = xminl;
		xmax = xmaxl;
		ymin = yminl;
		ymax = ymaxl;
	}

	/**
	 * Copies the xminp..ymaxp set into the active bounds.
	 */
	void assignPort() {
		xmin = xminp;
		xmax = xmaxp;
		ymin = yminp;
		ymax = ymaxp;
	}
	

	/**
	 * Snapshots every node's position into fresh Node objects so later moves of the live nodes do
	 * not change the snapshot.
	 */
	void save() {
		backup_nodes = new ArrayList<Node>();
		for (Node n: nodes) {
			backup_nodes.add(new Node(n.x, n.y));
		}
	}
	
	/**
	 * Restores nothing when no snapshot exists or when the node count changed since save.
	 * Otherwise it pairs each saved node with the live node at the same list position.
	 */
	void restore() {
		if (backup_nodes == null || backup_nodes.size() != nodes.size()) 
			return;
		for (Node n: backup_nodes) {
			int index = backup_nodes.indexOf(n);
			Node node = nodes.get(index);
			node.x = n.x;
			node.y = n.y;
		}
	}

	/**
	 * Inclusive on both ends: randomInt(20, 300) calls nextInt(281), which gives 0..280, and adds
	 * 20 to get 20..300.
	 */
	int randomInt(int min, int max) {
		Random rand = new Random();
		return rand.nextInt(max - min + 1) + min;
	}

	/**
	 * The x range is 20..300 and the y range is 60..390. The loop has no attempt limit, so it
	 * returns only once a position passes isNear against every existing node.
	 */
	Node generateNode(float distance, int id) {
		boolean repeat = true;
		Node n = null;
		
		// Pick random positions until one is not too close to an existing node
		while (repeat) {
			float originalX = randomInt(20, 300);
			float originalY = randomInt(60, 390);
			n = new Node(originalX, originalY);
			n.setId(id);
			// Only id 2 marks a node as fixed. The same rule is applied when loading nodes from a
			// file.
			n.fixed = (id == 2);
			repeat = false;
			for (Node n1: nodes) {
				if (n1.isNear(n, distance)) {
					repeat = true;
					break;
				}
			}
		}
		
		return n;
	}			

	/**
	 * Compares by isTheSame rather than by object identity.
	 */
	boolean isThereConnection(Connection c){
		for (Connection item: connections) {
			if (item.isTheSame(c)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks every ordered pair of connections, including pairs that do not involve conn. Every
	 * node and connection in a crossing pair gets its mistake flag set. Flags are only set here,
	 * never cleared.
	 */
	boolean isCrossed(Connection conn) {
		boolean mistake = false;
		// conn is added only for the scan and is removed again before returning, so connections
		// ends the same size as it started.
		connections.add(conn);
		Iterator<Connection> itConnections = connections.iterator();
		while (itConnections.hasNext()) {
			Connection c = itConnections.next();
			Node n1 = nodes.get(c.firstNodeIndex-1); 
			Node n2 = nodes.get(c.lastNodeIndex-1);
			Iterator<Connection> itConnections2 = connections.iterator();
			while (itConnections2.hasNext()) {
				Connection c2 = itConnections2.next();
				// Skips comparing a connection with itself. Comparing it to an identical but
				// separate object is not skipped.
				if (c == c2) 
					continue;
				Node n12 = nodes.get(c2.firstNodeIndex-1); 
				Node n22 = nodes.get(c2.lastNodeIndex-1);
                
				if (MathTasks.isLinesCross(n1.x, n1.y, n2.x, n2.y,
						n12.x, n12.y, n22.x, n22.y)) {
					n1.mistake = true;
					n2.mistake = true;
					n12.mistake = true;
					n22.mistake = true;
					c.mistake = true;
					c2.mistake = true;
					mistake = true;
				}
                        
			}
			
        }
		connections.remove(conn);
		return mistake;
	}
	
	/**
	 * Returns null when there are three nodes or fewer. Otherwise it loops, with no attempt limit,
	 * until a random pair of distinct positions is new and crosses no existing connection.
	 */
	Connection generateConnection(){
		Connection c = null;
		if (nodes.size() <= 3) return c;
		boolean repeat = true;
		// Pick random node pairs until the connection is new and crosses no existing one
		while (repeat) {
			int min = 1;
			int max = nodes.size();
			int elementIndex1 = randomInt(min, max);
			int elementIndex2 = randomInt(min, max);
			repeat = true;
			// Equal indices leave repeat true, so a self-loop is never produced.
			if (elementIndex1 != elementIndex2) {
				repeat = false;
				c = new Connection(elementIndex1,elementIndex2);
				for (Connection item: connections) {
					if (item.isTheSame(c)) {
						repeat = true;
						break;
					}
				}
				if (!repeat) {
	                for (Connection item: connections) {
	                	
	                	Node n1 = nodes.get(c.firstNodeIndex-1); 
						Node n2 = nodes.get(c.lastNodeIndex-1);
	                	Node n12 = nodes.get(item.firstNodeIndex-1); 
	                	Node n22 = nodes.get(item.lastNodeIndex-1);
	                                
	                   	 if (MathTasks.isLinesCross(n1.x, n1.y,
	                     		n2.x, n2.y,
	                            n12.x, n12.y,
	                            n22.x, n22.y)) {
	                   		 repeat = true;
	                   	 }
	                }
				}
			}
		}
		return c;
	}
	
	/**
	 * Places nodesCount random nodes at least distance 40 apart with id 0, so none are fixed. It
	 * then makes nodesCount attempts at adding a connection. With three nodes or fewer, every
	 * attempt returns null and no connection is added.
	 */
	void generate(int nodesCount , int connectionsCount, boolean forCutOnly) {
		
		clear();
		
		for (int i = 0; i < nodesCount; i++) {
			Node n = generateNode(40, 0);
			if (n != null)
				nodes.add(n);
		}
		
		for (int i = 0; i < nodesCount; i++) {
			Connection c = generateConnection();
			if (c != null) {
				connections.add(c);
			}
		}
	}
	
	public void clear() {
		nodes.clear();
		connections.clear();
		targetConnections.clear();
		solution.clear();
	}

	/**
	 * Parses lines of the form "id x y", with any trailing \r removed, until a line does not split
	 * into exactly three tokens.
	 */
	protected int loadNodes(String[] rows, int posIndex) {
		int i;
		for (i = posIndex; i < rows.length; i++) {
			String tmp[] = rows[i].replace("\r", "").split(" ");
			
			if (tmp.length != 3)
				break;
			
			int id = Integer.parseInt(tmp[0]);
			float originalX = Float.parseFloat(tmp[1]);
			float originalY = Float.parseFloat(tmp[2]);
            Node n = new Node(originalX, originalY);
            n.setId(id);
            n.fixed = (id == 2);
			nodes.add(n);
		}
		// Returns the index of the last parsed line so the caller's i++ lands on the line that
		// stopped parsing. For example, with rows "nodes","1 10 20","2 30 40","connections" and
		// posIndex 1, the loop stops at 3 and returns 2. The outer loop then reads "connections".
		return i - 1;
	}
	
	/**
	 * Same scheme as loadNodes, for two-token "first last" lines appended to connect.
	 */
	protected int loadConnections(String[] rows, int posIndex,
			ArrayList<Connection> connect) {
		int i;
		for (i = posIndex; i < rows.length; i++) {
			String tmp[] = rows[i].replace("\r", "").split(" ");
			
			if (tmp.length != 2)
				break;
			
			int firstNode = Integer.parseInt(tmp[0]);
			int lastNode = Integer.parseInt(tmp[1]);
			connect.add(new Connection(firstNode, lastNode));
		}
		return i - 1;
	}

	
	
	/**
	 * Replaces all four lists, then scans the file for the section headers info, nodes,
	 * connections, target and solution. Each section parser advances i past its data lines. An
	 * IOException is only printed, which leaves whatever was parsed up to that point.
	 */
	public void loadLevel(Context context, int index) {
		try {
			nodes = new ArrayList<Node>();
			connections = new ArrayList<Connection>();
			targetConnections = new ArrayList<Connection>();
			solution = new ArrayList<Connection>();
			
			// For example, the template "cut/g0_level" with index 5 opens the asset
			// cut/g0_level5.txt.
			InputStream in = context.getAssets().open(
					String.format(GameData.filenameTemplate + "%d.txt", index));
			InputStreamReader inReader = new InputStreamReader(in);
			char[] buf = new char[2048];
			// Only what this single read returns, at most 2048 characters, is split into rows.
			int len = inReader.read(buf);
			String[] rows = ((String)new String(buf).subSequence(0, len)).split("\n");

			for (int i = 0, count = rows.length; i < count; i++) {
				String line = rows[i];
				if (line.equals("info")) {
					// The values row must have at least nine tokens, in the order back_id, xminp,
					// xmaxp, yminp, ymaxp, xminl, xmaxl, yminl, ymaxl. The loop later visits this
					// row again, but it matches no header.
					String infoRows[] = rows[i+1].split(" ");
					if (infoRows.length>=9) 
					{
						back_id = Integer.parseInt(infoRows[0]);
						xminp = Float.parseFloat(infoRows[1]);
						xmaxp = Float.parseFloat(infoRows[2]);
						yminp = Float.parseFloat(infoRows[3]);
						ymaxp = Float.parseFloat(infoRows[4]);
						xminl = Float.parseFloat(infoRows[5]);
						xmaxl = Float.parseFloat(infoRows[6]);
						yminl = Float.parseFloat(infoRows[7]);
						ymaxl = Float.parseFloat(infoRows[8]);
					}
				}
				if (line.equals("nodes")) {
					i = loadNodes(rows, i + 1);
				}
				if (line.equals("connections")) {
					i = loadConnections(rows, i + 1, connections);
				}
				if (line.equals("target")) {
					i = loadConnections(rows, i + 1, targetConnections);
				}
				if (line.equals("solution")) {
					i = loadConnections(rows, i + 1, solution); 
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	String extStorageDirectory = null;
	AlertDialog ad = null;
	
	/**
	 * Writes g0_level<index>.txt into dir under external storage, creating the directory if
	 * needed. The dialog is only shown when writing fails.
	 */
	public void saveToFile(Context context, int index, String dir) {
		extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		ad = new AlertDialog.Builder(context).create();
		ad.setTitle("Constructor");
		ad.setMessage("Saved to file:");
		if (extStorageDirectory != null) {
			File fileDirectory = new File(extStorageDirectory + "/" + dir + "/");
			fileDirectory.mkdirs();

			File file = new File(fileDirectory, "g0_level" +
					Integer.toString(index) + ".txt");
			try {
				FileWriter fstream = new FileWriter(file);
				BufferedWriter out = new BufferedWriter(fstream);
				saveToFile(out);
				out.close();
				ad.setMessage("Saved!");
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ad.setMessage("FileNotFoundException");
				ad.show();
			} catch (IOException e) {
				e.printStackTrace();
				ad.setMessage("IOException");
				ad.show();
			}
		}
	}
	
	/**
	 * Writes the section layout that loadLevel parses. Coordinates and bounds are cast to int, so
	 * 123.9 becomes 123.
	 */
	void saveToFile(BufferedWriter writer) throws IOException {
		writer.write("info\n");
		// The field order here must match the order loadLevel reads from the info row.
		writer.write(String.format("%d %d %d %d %d %d %d %d %d\n", back_id,
		(int)xminp,(int)xmaxp,(int)yminp,(int)ymaxp,(int)xminl,(int)xmaxl,(int)yminl,(int)ymaxl));
		writer.write("nodes\n");
		
		Iterator<Node> itNodes = nodes.iterator();
		while (itNodes.hasNext()) {
			Node n = itNodes.next();
			int cX = (int)n.x;
			int cY = (int)n.y;
			int number = n.id;
			writer.write(number + " " + cX + " " + cY + "\n");
		}
		writer.write("connections\n");
		Iterator<Connection> itCon = connections.iterator();
		while (itCon.hasNext()) {
			Connection c = itCon.next();
			writer.write(c.firstNodeIndex + " " + c.lastNodeIndex + "\n");
		}
		writer.write("target\n");
		itCon = targetConnections.iterator();
		while (itCon.hasNext()) {
			Connection c = itCon.next();
			writer.write(c.firstNodeIndex + " " + c.lastNodeIndex + "\n");
		}
		writer.write("solution\n");
		itCon = solution.iterator();
		while (itCon.hasNext()) {
			Connection c = itCon.next();
			writer.write(c.firstNodeIndex + " " + c.lastNodeIndex + "\n");
		}
	}
}
