/*
 * Keeps A* search nodes in a binary min-heap ordered by aStarFScore, stored from index 1 so a node
 * at i has children 2i and 2i+1 and parent i/2. A side map records each node's array index, so a
 * node whose score has dropped can be moved up without a search. Every swap updates both the array
 * and the map, which keeps the two in step.
 */
package pl.com.tellevio.rloc;

import java.util.HashMap;

public class RlocAStarBinaryHeap {

    /**
     * Slot 0 is never used, so at most maxSize - 1 nodes fit.
     */
    private RlocAiCarPosition[] aiPosArray;
    /**
     * RlocAiCarPosition does not override equals or hashCode, so lookups here go by object
     * identity.
     */
    private HashMap<RlocAiCarPosition, Integer> aiPosMap;
    /**
     * This is the next free slot; the number of stored nodes is currentIndex - 1.
     */
    private int currentIndex;

    public RlocAStarBinaryHeap( int maxSize ) {
        this.aiPosArray = new RlocAiCarPosition[ maxSize ];
        this.aiPosMap = new HashMap<RlocAiCarPosition, Integer>();
        this.currentIndex = 1;
    }

    public void addNewAiPosition( RlocAiCarPosition newPos ) {
        aiPosArray [ this.currentIndex ] = newPos;
        int newPosIndex = this.currentIndex++;
        RlocAiCarPosition parentPos = null;
        while ( newPosIndex != 1 ) {
            parentPos = this.aiPosArray[ newPosIndex / 2 ];
            // Ties move the new node above its parent: if the root holds f 3 and another node with
            // f 3 is added, the new node ends up at the root.
            if ( newPos.aStarFScore <= parentPos.aStarFScore ) {
                this.aiPosArray [ newPosIndex / 2 ] = newPos;
                this.aiPosArray [ newPosIndex ] = parentPos;
                this.aiPosMap.put ( parentPos, newPosIndex );
                newPosIndex /= 2;
            } else
                break;
        }
        this.aiPosMap.put( newPos, newPosIndex );
    }

    public RlocAiCarPosition getFirstItem() {
        // An empty heap returns null.
        if ( this.currentIndex != 1 ) {
            int currentRoot = 1;
            RlocAiCarPosition firstItem = this.aiPosArray[ currentRoot ];
            this.aiPosMap.remove ( firstItem );
            RlocAiCarPosition lastItem = this.aiPosArray[ this.currentIndex - 1 ];
            this.aiPosArray[ currentRoot ] = lastItem;
            this.aiPosArray[ this.currentIndex - 1 ] = null;
            this.currentIndex--;
            this.aiPosMap.put ( lastItem, currentRoot );

            while ( true ) {
                int childIndex = currentRoot;
                RlocAiCarPosition currentItem;
                // With two children the smaller one is chosen, and ties go to the right child;
                // with one child only the left is checked. Example: a root of 7 with children 4
                // and 4 swaps with the right child.
                if ( ( currentRoot * 2 ) + 1 < this.currentIndex ) {
                    if ( this.aiPosArray[ currentRoot ].aStarFScore >= this.aiPosArray[ currentRoot * 2 ].aStarFScore )
                        childIndex = currentRoot * 2;
                    if ( this.aiPosArray[ childIndex ].aStarFScore >= this.aiPosArray[ ( currentRoot * 2 ) + 1 ].aStarFScore )
                        childIndex = ( currentRoot * 2 ) + 1;
                } else if ( ( currentRoot * 2 ) < this.currentIndex ) {
                    if ( this.aiPosArray[ currentRoot ].aStarFScore >= this.aiPosArray[ currentRoot * 2 ].aStarFScore )
                        childIndex = currentRoot * 2;
                }

                if ( childIndex != currentRoot ) {
                    currentItem = this.aiPosArray[ currentRoot ];
                    RlocAiCarPosition changeItem = this.aiPosArray[ childIndex ];
                    this.aiPosArray[ childIndex ] = currentItem;
                    this.aiPosArray[ currentRoot ] = changeItem;
                    this.aiPosMap.put( currentItem, childIndex );
                    this.aiPosMap.put( changeItem, currentRoot );
                    currentRoot = childIndex;
                } else
                    break;
            }
            return firstItem;
        }
        return null;
    }

    public void updatedAStarPositionFScore( RlocAiCarPosition posToUpdate ) {
        Integer currentPosIndexInt = this.aiPosMap.get( posToUpdate );
        int currentPosIndex = currentPosIndexInt.intValue();
        RlocAiCarPosition parentPos = null;
        // The node is only moved toward the root, so this restores order only after a score
        // decrease. The node must already be in the heap because its index comes from the map.
        while ( currentPosIndex != 1 ) {
            parentPos = this.aiPosArray[ currentPosIndex / 2 ];
            if ( posToUpdate.aStarFScore <= parentPos.aStarFScore ) {
                this.aiPosArray [ currentPosIndex / 2 ] = posToUpdate;
                this.aiPosArray [ currentPosIndex ] = parentPos;
                this.aiPosMap.put ( parentPos, currentPosIndex );
                currentPosIndex /= 2;
            } else
                break;
        }
        this.aiPosMap.put ( posToUpdate, currentPosIndex );
    }

    public boolean isEmpty() {
        return this.currentIndex == 1;
    }

    public int getLength() {
        return this.currentIndex - 1;
    }

}
