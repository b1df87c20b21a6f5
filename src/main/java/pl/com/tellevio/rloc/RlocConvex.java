/*
 * Triangulates a polygon given as ordered integer points by ear clipping. triangulateByEarClip
 * repeatedly asks cutEar for the interior vertex whose ear has the smallest sumOfEdgeSize, removes
 * that vertex from linkedPoints and keeps the triangle, then takes the last three points as a
 * final triangle. This consumes linkedPoints. Per-run caches keyed by vertex carry reflex results
 * and valid ears between passes.
 */
package pl.com.tellevio.rloc;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class RlocConvex {
	/**
	 * Stays null until triangulateByEarClip runs, and each run replaces it.
	 */
	public ArrayList<RlocTriangle> triangles=null;
    public LinkedList<Point> linkedPoints=new LinkedList<Point>();
	
	public RlocConvex(ArrayList<Point> points){
        linkedPoints.addAll(points);
	}
    
	/**
	 * Returns the index of the first point with the largest x+y; for example, (2,3),(4,1),(0,6)
	 * gives 2. An empty list gives -1, and since the running maximum starts at -1, no point with
	 * x+y of -1 or less is ever picked.
	 */
	public int getXYmaxPointIndex()
	{
		int result,i;
		Point p;
		int  heighestXYsum=-1;

		result=-1;
		for(i=0;i<linkedPoints.size();i++)
		{
            
			p=linkedPoints.get(i);
			if ((p.x + p.y)>heighestXYsum)
			{
				result=i;
				heighestXYsum=p.x+p.y;
			}	            
		}
		return result;
	}
		

    /**
     * Every point is scanned, including the triangle's own vertices. Returns true at the first
     * point that pointOutsideTriangleOrMy does not report as outside.
     */
    public boolean anyPointInsideTriangle(RlocTriangle triangle)
    {
        Iterator<Point> iter;
        Point p;
        boolean result;

        iter=linkedPoints.iterator();
        result=false;
        while(iter.hasNext())
        {
            p=iter.next();
            if (!triangle.pointOutsideTriangleOrMy(p))
            {
                result=true;
                break;
            }
        }
        return result;
    }

	public boolean vertexIsReflex(Point pEar,Point pStart,Point pEnd)
	{
        int xLen1,yLen1;
        double startLength;
        int xLen2,yLen2;
        double endLength;
        double sprod;
		
		xLen1=pEar.x - pStart.x;
		yLen1=pEar.y - pStart.y;
		startLength=Math.sqrt(xLen1*xLen1+yLen1*yLen1);
		
		xLen2=pEnd.x - pEar.x; 
		yLen2=pEnd.y - pEar.y;
		endLength=Math.sqrt(xLen2*xLen2+yLen2*yLen2);
		
		// This is the cross product of the two edge vectors with its sign flipped, and dividing by
		// the lengths keeps that sign. For start (0,0), ear (1,0) and end (1,1), sprod is -1, so
		// the vertex is reflex. Collinear points give 0 and repeated points give NaN, and both
		// count as not reflex.
		sprod=yLen1*xLen2 - xLen1*yLen2;
		
		return ((sprod/(endLength*startLength))<0.0);
	
	}

   /**
    * Returns true only when exactly one final triangle remains; fewer than 3 points gives false
    * and an empty list.
    */
   public boolean triangulateByEarClip()
	{
        RlocTriangle triangle;
		Hashtable<Point,RlocTriangle> triCache;
		Hashtable<Point,Double> triLenCache;
		Hashtable<Point,Boolean> pointReflexCache;
        
        triangles=new ArrayList<RlocTriangle>();
        triCache=new Hashtable<Point,RlocTriangle>();
        triLenCache=new Hashtable<Point,Double>();
        pointReflexCache=new Hashtable<Point,Boolean>();
        
        
        // Stops early when no ear is found and then returns false, with the list keeping more than
        // 3 points.
        while (linkedPoints.size()>3)
        {
            triangle=cutEar(triCache,triLenCache,pointReflexCache);
            if (triangle==null)
            	break;

            triangles.add(triangle);
        }
        
        if (linkedPoints.size()==3)
        {
            triangle=new RlocTriangle(linkedPoints.get(0),linkedPoints.get(1),linkedPoints.get(2));
            triangles.add(triangle);
        }          
        
		return linkedPoints.size()==3;
	}

    private RlocTriangle cutEar(Hashtable<Point,RlocTriangle> triCache,
                                                Hashtable<Point,Double> triLenCache,
                                                Hashtable<Point,Boolean> pointReflexCache)
    {
        int i;
        int bestInd;
        double bestLen;
        Point earVertex,start,end;
        RlocTriangle triangle, bestTri;
		RlocTriangle cachedTri;
		double cachedLen,len;
		boolean isReflex;
        Boolean cachedBool;

		bestInd=-1;
		bestLen=0.0;
		bestTri=null;
		
		// The scan does not wrap, so the first and last points are never clipped and always end up
		// in the final triangle.
		for(i=1;i+1<linkedPoints.size();i++)
		{
            earVertex=linkedPoints.get(i);
            start=linkedPoints.get(i-1);
            end=linkedPoints.get(i+1);
				
			// A cached triangle means this vertex already passed both tests with its current
			// neighbours, so only its length is compared. Vertices that failed the containment
			// test are not cached and are retested each pass.
			cachedTri = triCache.get(earVertex);
			if (cachedTri==null)
			{
				cachedBool = pointReflexCache.get(earVertex);
				if (cachedBool!=null)
					isReflex=cachedBool.booleanValue();
				else
				{
					isReflex=vertexIsReflex(earVertex,start,end);
					pointReflexCache.put(earVertex,isReflex);
				}
				if (!isReflex)
				{
					
                    triangle=new RlocTriangle(start,earVertex,end);
                    
					if (!anyPointInsideTriangle(triangle)) 
					{
						len=triangle.sumOfEdgeSize();
						triCache.put(earVertex,triangle);
						triLenCache.put(earVertex,len);
						// Ties keep the earliest index. For the square (0,0),(0,2),(2,2),(2,0),
						// both candidate ears are convex and have equal sums, so if neither
						// contains another point, index 1 is clipped.
						if (bestInd<0)
						{
							bestLen=len;
							bestInd=i;
							bestTri=triangle;
						}
                        else
                        if (len<bestLen)
                        {
							bestLen=len;
							bestInd=i;
							bestTri=triangle;
                        }
					}                        
				}
			} 
			else
			{
				cachedLen = triLenCache.get(earVertex);
				if ((cachedLen<bestLen) || (bestInd==-1))
				{
					bestLen=cachedLen;
					bestTri=cachedTri;
					bestInd=i;
				} 
			}
		}	

		if (bestInd >= 0)
		{
			earVertex = linkedPoints.get(bestInd);
            start = linkedPoints.get(bestInd-1);
            end = linkedPoints.get(bestInd+1);
			
            linkedPoints.remove(bestInd);
            
			triCache.remove(earVertex);
			triLenCache.remove(earVertex);
			pointReflexCache.remove(earVertex);

			// Removing the ear changes the neighbours of start and end, so their cached results
			// are stale and are recomputed on the next pass.
			triCache.remove(start);
			triLenCache.remove(start);
			pointReflexCache.remove(start);

			triCache.remove(end);
			triLenCache.remove(end);
			pointReflexCache.remove(end);
		}

		// Null when no vertex qualifies, which stops triangulateByEarClip.
		return bestTri;

    }
    
}
