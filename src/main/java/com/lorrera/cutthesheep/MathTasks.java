/*
 * Static 2D geometry helpers used by the level code: a test for whether two segments cross, the
 * distance between points, and the angle of the line through two points.
 */
package com.lorrera.cutthesheep;

public class MathTasks {
	
	// Segments sharing an endpoint are not treated as crossing
	public static boolean isLinesCross(float x11, float y11,
    		float x12, float y12, float x21, float y21, float x22, float y22) {
		                    	if (x11==x21 && y11 == y21) return false;
                                if (x12==x21 && y12 == y21) return false;
                                if (x11==x22 && y11 == y22) return false;
                                if (x12==x22 && y12 == y22) return false;
                                float maxx1 = Math.max(x11,x12);
                                float maxy1 = Math.max(y11,y12);
                                float minx1 = Math.min(x11,x12);
                                float miny1 = Math.min(y11,y12);
                                float maxx2 = Math.max(x21,x22);
                                float maxy2 = Math.max(y21,y22);
                                float minx2 = Math.min(x21,x22);
                                float miny2 = Math.min(y21,y22);
                                
                                // Bounding-box rejection. Segments whose x or y extents do not
                                // overlap cannot cross.
                                if (minx1>maxx2) return false;
                                if (maxx1<minx2) return false;
                                if (miny1>maxy2) return false;
                                if (maxy1<miny2) return false;
                                
                                float dx1 =  x12-x11;
                                float dy1 =  y12-y11;
                                float dx2 =  x22-x21;
                                float dy2 =  y22-y21;
                                float dxx =  x11-x21;
                                float dyy =  y11-y21;
   
   
                                // Cross product of the two direction vectors, computed in double.
                                // A value of 0 means parallel or collinear segments, which are
                                // reported as not crossing even when they overlap.
                                float div=(float) ((double)dy2*dx1-(double)dx2*dy1);
                                if(div==0) return false;
                                float mul;
   
                                // Each mul is an intersection parameter scaled by div. Both must
                                // lie within 0..div, or within 0..-div with signs flipped when div
                                // is negative. Example: (0,0)-(2,2) against (0,2)-(2,0) gives div
                                // = -8, and both negated muls are 4, so the result is true.
                                if(div>0)
                                {
                                        mul=(float) ((double)dx1*dyy-(double)dy1*dxx);
                                        if(mul<0||mul>div) 
                                                return false; 
   
                                        mul=(float) ((double)dx2*dyy-(double)dy2*dxx);
                                        if(mul<0||mul>div) 
                                        	return false; 
                                }
                                else
                                {
                                        mul= -(float) ((double)dx1*dyy-(double)dy1*dxx);
                                        if(mul<0||mul>-div) 
                                        	return false; 
   
                                        mul= -(float) ((double)dx2*dyy-(double)dy2*dxx);
                                        if(mul<0||mul>-div) 
                                        	return false; 
                                }
                                return true;
	}
	
	/**
	 * Euclidean distance, computed from float differences.
	 */
	public static double lengthBetweenPoints(float x1, float y1, float x2, float y2) {
		return Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
	}
	
	/**
	 * Parameters come in the order x1, x2, y1, y2, and len must be the distance between the
	 * points. asin gives the magnitude, which is scaled to degrees, made negative unless y2 > y1,
	 * and mirrored to 180 minus it when x1 > x2. For example, (0,0) to (1,1) with len √2 gives 45.
	 */
	public static float angleInDegreesBetweenPoints(float x1, float x2, float y1, float y2, double len) {
		float alpha;
			alpha = (float)(57.29577951308232*((y2>y1) ? 
					Math.asin(Math.abs(y1-y2)/len) : 
						-Math.asin(Math.abs(y1-y2)/len)));
			if (x1>x2) alpha = 180-alpha;
		return alpha;
	}
}
