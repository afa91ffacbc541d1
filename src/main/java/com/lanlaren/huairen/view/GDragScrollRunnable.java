/*
 * Reposting itself every 25 ms on scrollHandler, this tick scrolls a GDragViewGroup and lays it
 * out again. While an item is dragged it shifts scrollOffset by 20 when dragY is within three item
 * heights of an edge that still has room; otherwise, when not touching, a nonzero scrollVelocity
 * is added and shrinks by a tenth per tick until it is zeroed below 0.25.
 */
package com.lanlaren.huairen.view;

/**
 * 拖拽滚动 Runnable 实现类
 */
class GDragScrollRunnable implements Runnable{

	final GDragViewGroup group;
	GDragScrollRunnable( GDragViewGroup group ){
		this.group = group;
	}
	
	@Override
	public void run(){
		// 处理拖拽节点
    	if( this.group.dragIndex != -1 ){

    		// E.g. itemHeight 50 and group height 800: dragY under 150 scrolls up, over 650
    		// scrolls down.
    		if( this.group.dragY < this.group.itemHeight * 3
    			&& this.group.scrollOffset > 0 ){
    			// 拖拽项靠近上边界，向上滚动
    			this.group.scrollOffset -= 20;
    		}
    		else if( this.group.dragY > this.group.getBottom() 
    				- this.group.getTop() - this.group.itemHeight * 3
    			&& this.group.scrollOffset < this.group.getMaxScroll() ){
    			// 拖拽项靠近下边界，向下滚动
    			this.group.scrollOffset += 20;
    		}
    		
    	}
    	// 处理自由滚动
    	else if( this.group.scrollVelocity != 0 
    			&& !this.group.touching){
    		this.group.scrollOffset += this.group.scrollVelocity;
    		this.group.scrollVelocity *= 0.9;
    		// 如果滚动速度太低，就停止自由滚动
    		if( Math.abs(this.group.scrollVelocity) < 0.25 ){
    			this.group.scrollVelocity = 0;
    		}
    	}
    	
    	this.group.updateScroll();
		this.group.onLayout( true, 
				this.group.getLeft(), this.group.getTop(),
				this.group.getRight(), this.group.getBottom()
				);
    	
		this.group.scrollHandler.postDelayed(this, 25);
	}
}
