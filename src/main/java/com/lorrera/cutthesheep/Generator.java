/*
 * Builds random levels. It places 6 to 9 nodes spaced apart inside the level bounds, then tries to
 * add connections that are new and do not cross until it has the node count plus 2 to 5 extra, or
 * 500 attempts pass. It then gives up to two random nodes id 2 and saves the level. prepareCut and
 * prepareUntie give every node not marked 2 a random id for their mode.
 */
package com.lorrera.cutthesheep;

import java.util.Random;

public class Generator 
{
	static final int MIN_NODES_COUNT = 6;
	static final int MAX_NODES_COUNT = 9;
	static final int MIN_DISTANCE = 60;

	static int levelStart = 201;
	
	/**
	 * Both bounds are inclusive: randomInt(4, 6) returns 4, 5 or 6. A new Random is made on every
	 * call.
	 */
	static int randomInt(int min, int max)
	{
		Random rand = new Random();

		int randomNum = rand.nextInt((max - min) + 1) + min;
		return randomNum;
	}

	static void generateRandomIdCut(Node n) 
	{
		n.setId(randomInt(4, 6));
	}

	/**
	 * Draws from 1 to 6 and retries on 2, so id 2 remains only on nodes that generateStopped
	 * marked.
	 */
	static void generateRandomIdUntie(Node n)
	{
		int n2 = 0;
		do
		{
			n2 = randomInt(1, 6);
		} while(n2 == 2);
		
		n.setId(n2);
	}

	static void generateStopped(Engine engine) 
	{
		// Up to two picks, but the same node can be picked twice, leaving fewer marked nodes.
		int count = randomInt(0, 2);
		int index = 0;
		Node n;
		for(int i=0; i<count; i++)
		{
			index = randomInt(0, engine.level.nodes.size() - 1);
			n = engine.level.nodes.get(index);
			n.setId(2);
		}
	}

	static void doIt(Engine engine) 
	{
		engine.level.clear();
		
		Connection c;
		
		int nodesCount = randomInt(MIN_NODES_COUNT, MAX_NODES_COUNT);
		int seekCount = randomInt(2,5);
		
		for(int i=0; i<nodesCount; i++)
		{
			engine.level.nodes.add(generateNode(engine, MIN_DISTANCE, 1));
		}

		int connectionAdded = 0;
		Node n1;
		Node n2;
		int iterations = 0;
		// With 7 nodes and seekCount 3, the goal is 10 connections.
		while(connectionAdded < nodesCount + seekCount)
		{
			// While connectionAdded is 1 to nodesCount - 1, that 1-based node is forced as the
			// first endpoint; otherwise 0 asks generateConnection to pick one at random.
			c = generateConnection(engine, connectionAdded < engine.level.nodes.size() ? connectionAdded : 0, false);
			if (c != null)
			{
				n1 = engine.level.nodes.get(c.firstNodeIndex-1);
				n2 = engine.level.nodes.get(c.lastNodeIndex-1);
				// Caps each node at nodesCount - 1 connections.
				if (n1.connectionsCount < nodesCount - 1 && n2.connectionsCount < nodesCount - 1)
				{
					n1.connectionsCount++;
					n2.connectionsCount++;
					engine.level.connections.add(c);
					connectionAdded++;
				}
			}
			
			iterations++;
			// After 500 attempts it stops, so a level can have fewer connections than the goal.
			if (iterations > 500)
			{
				break;
			}
		}
		
		generateStopped(engine);
		engine.level.save();
	}	

	static void prepareCut(Engine engine)
	{
		for (Node n : engine.level.nodes)
		{
			if (n.id != 2)
				generateRandomIdCut(n);
		}
	}

	static void prepareUntie(Engine engine)
	{
		for (Node n : engine.level.nodes)
		{
			if (n.id != 2)
				generateRandomIdUntie(n);
		}
	}	

	
	/**
	 * Returns null when there are fewer than 4 nodes, the endpoints match, the pair already
	 * exists, or its crossing state differs from shouldCross. Callers retry in that case. Indices
	 * are 1-based.
	 */
	static Connection generateConnection(Engine engine, int firstElement, boolean shouldCross)
	{
		Connection connection = null;
		
		if (engine.level.nodes.size() > 3)
		{
			int min = 1;
			int max = engine.level.nodes.size();
			int elementIndex1 = (firstElement == 0 ? randomInt(min, max) : firstElement);

			int elementIndex2 = randomInt(min, max);
			if (elementIndex1 != elementIndex2)
			{
				Connection c = new Connection(elementIndex1, elementIndex2);
				if (!engine.level.isThereConnection(c)) // does not match the others
				{					
					boolean crossed = engine.level.isCrossed(c);
					if (!shouldCross && !crossed || shouldCross && crossed)
					{
						connection = c;
					}
				} 
				
			}
		}
		
		return connection;
	}
	
	/**
	 * Picks random positions until none lie within distance, scaled by gameData.scaleX, of an
	 * existing node. It keeps 10 units inside the bounds and 100 above ymax.
	 */
	static Node generateNode(Engine engine, float distance, int id)
	{
		Node n;
		boolean repeat = false;
		
		int x; 
		int y;

		float f = distance * engine.gameData.scaleX;
		
		do
		{
			x = randomInt((int)engine.level.xmin + 10, (int)engine.level.xmax - 10);
			y = randomInt((int)engine.level.ymin + 10, (int)engine.level.ymax - 100);
			n = new Node(x, y);
			n.setId(id);
			n.fixed = (id == 2);

			repeat = false;
			for(Node item : engine.level.nodes)
			{
				if (item.isNear(n, f))
				{
					repeat = true;
					break;
				}
			}
		} 
		while(repeat);
		
		return n;
	}
}
