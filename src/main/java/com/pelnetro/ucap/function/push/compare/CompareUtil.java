/*
 * Builds leaf error nodes and compares one level of main-system menu nodes with sub-system nodes.
 * A main node is matched by its id against the sub nodes' relUnid values. Each node gets a state
 * code, and the nodes that differ are collected into one list, or null is returned when nothing
 * differs. Nodes are modified in place.
 */
package com.pelnetro.ucap.function.push.compare;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 功能模块对比
 */
class CompareUtil {
	/**
	 * 生成错误信息提示
	 * @param error	错误信息
	 * @return CompareTree
	 */
	public static CompareTree getErrTree(String error) {
		// The error text is used both as the display text and as the error message, and the node
		// is a leaf so it has no children.
		CompareTree tree = new CompareTree();
		tree.setText(error);
		tree.setErrorMsg(error);
		tree.setLeaf(true);
		return tree;
	}
	/**
	 * 生成菜单错误信息提示
	 * @param error	错误信息
	 * @return MenuCompareTree
	 */
	public static MenuCompareTree getMenuErrTree(String error) {
		MenuCompareTree tree = new MenuCompareTree();
		tree.setText(error);
		tree.setErrorMsg(error);
		tree.setLeaf(true);
		return tree;
	}
	
	/**
	 * 对比主系统与子系统的资源树
	 * @param mainTreeList
	 * @param subTreeList
	 * @return List<MenuCompareTree>，无差异时返回null
	 */
	public static List<MenuCompareTree> getTreeList(
			List<MenuCompareTree> mainTreeList,
			List<MenuCompareTree> subTreeList) {
		// Returns null only when both sides are null or empty; when just one side is empty, every
		// node on the other side is marked and returned.
		boolean noMainTree = false;
		boolean noSubTree = false;
		if (mainTreeList == null || mainTreeList.isEmpty()) {
			noMainTree = true;
		}
		if (subTreeList == null || subTreeList.isEmpty()) {
			noSubTree = true;
		}
		if (noMainTree && noSubTree) {
			return null;
		}
		String[] mainUnidArray = null;
		if (!noMainTree) {
			mainUnidArray = new String[mainTreeList.size()];
			for (int i = 0; i < mainTreeList.size(); i++) {
				//主系统的唯一编码
				mainUnidArray[i] = mainTreeList.get(i).getId();
			}
		}else{
			// Main side empty: each sub node gets state 2 and a suffix, "new" when relUnid is
			// empty and "deleted in main" otherwise. The input list itself is returned.
			for (int j = 0; j < subTreeList.size(); j++) {
				MenuCompareTree subTree = subTreeList.get(j);
				subTree.setState(2);
				if(StringUtils.isEmpty(subTree.getRelUnid())){
					subTree.setText(subTree.getText()+"(子系统新增)");
				}else{
					subTree.setText(subTree.getText()+"(主系统中已删除)");
				}
				subTree.setLeaf(true);
			}
			return subTreeList;
		}
		String[] subUnidArray = null;
		if (!noSubTree) {
			subUnidArray = new String[subTreeList.size()];
			for (int j = 0; j < subTreeList.size(); j++) {
				subUnidArray[j] = subTreeList.get(j).getRelUnid();
			}
		}else{
			// Sub side empty: every main node is marked state 1 and as a leaf, and the input list
			// itself is returned.
			for (int j = 0; j < mainTreeList.size(); j++) {
				MenuCompareTree mainTree = mainTreeList.get(j);
				mainTree.setState(1);
				mainTree.setLeaf(true);
			}
			return mainTreeList;
		}
		// Example: main ids [A, B] and sub relUnids [A, "", C] give B state 1, C state 2, and the
		// sub node with empty relUnid state 2 with the "new" suffix. A is handled in step 3 and is
		// dropped if it is an identical, non-module leaf; the result is [B, C, new].
		List<MenuCompareTree> newSubList = new ArrayList<MenuCompareTree>();
		List<MenuCompareTree> sameMainList = new ArrayList<MenuCompareTree>();
		List<MenuCompareTree> sameSubList = new ArrayList<MenuCompareTree>();
		List<MenuCompareTree> allMainList = new ArrayList<MenuCompareTree>();
		
		//1.遍历主系统的资源树
		for (MenuCompareTree mainTree : mainTreeList) {
			//在子系统的资源树中是否匹配到相应的节点
			if(ArrayUtils.contains(subUnidArray, mainTree.getId())){
				//匹配到了，则放入到sameMainList
				sameMainList.add(mainTree);
			}else{
				//没有匹配到，则放入到allMainList中，并设置其状态为主系统中有，子系统中没有
				mainTree.setState(1);
				mainTree.setLeaf(true);
				allMainList.add(mainTree);
			}
		}
		
		//2.遍历子系统的资源树
		for (MenuCompareTree subTree : subTreeList) {
			//在主系统的资源树中是否匹配到相应的节点
			if(StringUtils.isEmpty(subTree.getRelUnid())){
				//没有relUnid 说明为新增
				subTree.setState(2);
				subTree.setLeaf(true);
				subTree.setText(subTree.getText()+"(子系统新增)");
				newSubList.add(subTree);
			} else if (ArrayUtils.contains(mainUnidArray,
					subTree.getRelUnid())) {
				// 匹配到了，则放入到sameSubList
				sameSubList.add(subTree);
			}else{
				//没有匹配到，则放入到allMainList中，并设置其状态为子系统中存在，主系统中不存在
				subTree.setState(2);
				subTree.setLeaf(true);
				allMainList.add(subTree);
			}
		}
		//3.遍历相同的资源树
		for (MenuCompareTree tree : sameMainList) {
			// indexOf returns the first sub node whose relUnid equals this id; that node lines up
			// with subTreeList because both were filled in the same order.
			int index = ArrayUtils.indexOf(subUnidArray, tree.getId());
			//取出子系统中对应的节点
			MenuCompareTree subRc = subTreeList.get(index);
			//判断子系统的节点是否已修改
			if(subRc.isModify()){
				if (tree.getVersion() == subRc.getVersion()) {
					// 主子系统资源版本相同,说明子系统已修改，但是主系统不需同步子系统
					tree.setState(5);
				} else {
					// 主子系统资源版本不同,修改
					tree.setState(3);
				}
				allMainList.add(tree);
				continue;
			}
			// An unmodified pair with different versions gets 4. With equal versions, a leaf whose
			// menu type is not module is dropped as having no difference.
			if (tree.getVersion() != subRc.getVersion()) {
				// 主子系统资源版本不同
				tree.setState(4);
				allMainList.add(tree);
				continue;
			}else if(tree.isLeaf() && !tree.isMenuTypeIsModule())
				continue;
			// Any other matched pair, for example a non-leaf node, is kept with state 999, a code
			// outside the 1 to 5 listed on CompareTree.state.
			tree.setState(999);
			allMainList.add(tree);
		}
		
		if(!newSubList.isEmpty()){
			for (MenuCompareTree tree : newSubList) {
				allMainList.add(tree);
			}
		}
		// Order of the result: unmatched main nodes, then unmatched sub nodes that carry a
		// relUnid, in the order each loop reached them; then matched nodes, then new sub nodes.
		if(allMainList.isEmpty()){
			return null;
		}
		return allMainList;
	}

}
