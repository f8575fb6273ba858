package com.calvodex.sdpod.v3api.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A <code>Node</code> is a class that acts as a container for each individual entry of a <code>Tree</code>,
 * containing information about its parent and children.
 * @param <Data> the type of object to hold at each <Code>Node</Code> entry of the <code>Tree</code>.
 *              <p>A <code>Node</code> contains the data, a reference to its parent and a collection of references
 *              to its children.
 */
public class AssetNode<Data>
{

    /**
     * The data stored in this Node.
     */
    private Data data = null;

    /**
     * Reference to the parent node.
     */
    private AssetNode<Data> parentNode = null;

    /**
     * Collection of Node references that give all the children nodes of this Node.
     */
    private List<AssetNode<Data>> childNodes = new ArrayList<AssetNode<Data>>();

    /**
     * Constructor that creates a new <code>Node</code>.
     * @param data <code>[Data]</code> the <code>data</code> to store at this position/<code>Node</code>.
     */
    public AssetNode(Data data)
    {
        setData(data);
    }

    /**
     * Constructor that creates a new <code>Node</code>.
     * @param data <code>[Data]</code> the <code>data</code> to store at this position/<code>Node</code>.
     * @param parentNode <code>[AssetNode[Data]]</code> a reference to its <code>parentNode</code>.
     */
    public AssetNode(Data data, AssetNode<Data> parentNode)
    {
        setData(data);
        setParentNode(parentNode);
    }

    /**
     * Method to obtain the <code>data</code> stored in this <code>Node</code>.
     * @return <code>[Data]</code> the <code>data</code> stored in this <code>Node</code>.
     */
    public Data getData()
    {
        return data;
    }

    /**
     * Method to store the <code>data</code> at this <code>Node</code>.
     * @param data <code>[Data]</code> the <code>data</code> to store at this position/<code>Node</code>.
     */
    public void setData(Data data)
    {
        this.data = data;
    }

    /**
     * Method to obtain the reference to the parent node (if any) of this node.
     * @return <code>[AssetNode[Data]]</code>  a reference to its <code>parentNode</code>.
     */
    public AssetNode<Data> getParentNode()
    {
        return parentNode;
    }

    /**
     * Method to set the parent of this node.
     * @param parentNode <code>[AssetNode[Data]]</code> a reference to the node to be set as the <code>parent</code> of this node.
     */
    public void setParentNode(AssetNode<Data> parentNode)
    {
        // Detach from the old parent first, so the node never sits in two child lists at once.
        if(CommonUtil.isValid(this.parentNode))
        {

           if (CommonUtil.isValidCollection(this.parentNode.childNodes))
           {
               this.parentNode.childNodes.remove(this);
           }
        }

        // When the new parent fails CommonUtil.isValid, this node becomes a root with no parent.
        if(CommonUtil.isValid(parentNode)) {
            this.parentNode = parentNode;
            // Keeps both sides of the link in step. Passing the current parent again removes and
            // re-adds the node, so it appears once and moves to the end of the list.
            this.parentNode.childNodes.add(this);
        }
        else
        {
           this.parentNode = null;
        }

    }

    /**
     * Method to obtain the collection of reference to the children node (if any) of this node.
     * @return <code>Collection[AssetNode[Data]]</code> Collection of references to the child nodes of this node.
     */
    public Collection<AssetNode<Data>> getChildNodes() {
        // Returns a copy, so callers cannot change the real child list. Links change only through
        // addChildNode and setParentNode.
        return new ArrayList<AssetNode<Data>>(this.childNodes);
    }

    /**
     * Method to set a child of this node.
     * @param childNode <code>[AssetNode[Data]]</code> a reference to the node to be set as the <code>child</code> of this node.
     */
    public void addChildNode(AssetNode<Data> childNode) {
        // An invalid child is ignored silently.
        if(CommonUtil.isValid(childNode)) {
            if(CommonUtil.isValid(childNode.parentNode))
            {
                if (CommonUtil.isValidCollection(childNode.parentNode.childNodes))
                {
                    // Removing before adding means a node that is already a child of this one is
                    // moved to the end, not listed twice.
                    childNode.parentNode.childNodes.remove(childNode);
                }
            }
            // The field is set directly, because setParentNode would also append to childNodes
            // and, with the next line, list the child twice.
            childNode.parentNode = this;
            this.childNodes.add(childNode);
        }
    }

    /**
     * Method to obtain the <code>data</code> stored in the parent <code>Node</code>.
     * @return <code>[Data]</code> the <code>data</code> stored in the parent <code>Node</code>.
     */
    public Data getParentData() {
        // Null for a root node.
        return (parentNode == null)?null:parentNode.getData();
    }

    /**
     * Method to find all the nodes from the given node up to its root node.
     * @param node <code>AssetNode[Data]</code> the node for which the parent nodes are to be found.
     * @param parentNodes <code>Collection[AssetNode[Data]]</code> the collection in which the parent nodes are to be stored.
     */
    private void populateParentNodes(AssetNode<Data> node,Collection<AssetNode<Data>> parentNodes)
    {
            // Walks up one level per call and stops at the root. The result is nearest first: for
            // C under B under root A it collects [B, A].
            if(CommonUtil.isValid(node) && CommonUtil.isValid(parentNodes)) {
                AssetNode<Data> parentNode = node.getParentNode();
                if(CommonUtil.isValid(parentNode)) {
                    parentNodes.add(parentNode);
                    populateParentNodes(parentNode, parentNodes);
                }
            }
    }

    /**
     * Method to obtain all the nodes from this node up to its root node.
     * @param topToBottom <code>boolean</code> whether the result is ordered from the root downwards.
     * @return <code>Collection[AssetNode[Data]]</code> the ancestor nodes of this node.
     */
    public Collection<AssetNode<Data>> getAllParentNodes(boolean topToBottom)
    {
            Collection<AssetNode<Data>> parentNodes = new ArrayList<AssetNode<Data>>();
            populateParentNodes(this,parentNodes);
            if(topToBottom)
            {
                // The cast holds because parentNodes is the ArrayList created above. It gives root
                // first: [A, B].
                Collections.reverse((List<?>)parentNodes);
            }
            return parentNodes;
    }

    /**
     * Method to find the data of all the given node to its root node.
     * @param node <code>AssetNode[Data]</code> the node for which the parents data are to be found.
     * @param parentDatas <code>Collection[Data]</code> the collection in which the parent data are to be stored.
     */
    private void populateParentDatas(AssetNode<Data> node,Collection<Data> parentDatas)
    {
        if(CommonUtil.isValid(node) && CommonUtil.isValid(parentDatas)) {
            Data parentData = node.getParentData();
            // Ancestors whose data fails CommonUtil.isValid are skipped, but the walk still goes
            // on to their own ancestors.
            if(CommonUtil.isValid(parentData)) {
                parentDatas.add(node.getParentData());
            }
            populateParentDatas(node.getParentNode(),parentDatas);
        }
    }

    /**
     * Method to obtain the data of all the nodes from this node up to its root node.
     * @param topToBottom <code>boolean</code> whether the result is ordered from the root downwards.
     * @return <code>Collection[Data]</code> the data of the ancestor nodes of this node.
     */
    public Collection<Data> getAllParentDatas(boolean topToBottom)
    {
        Collection<Data> parentDatas = new ArrayList<Data>();
            populateParentDatas(this,parentDatas);
            if(topToBottom)
            {
                // Same cast and reversal as getAllParentNodes, giving root data first.
                Collections.reverse((List<?>)parentDatas);
            }
            return parentDatas;
    }

    /**
     * Method to find all the descendant nodes of the given node.
     * @param node <code>AssetNode[Data]</code> the node for which the children is to be found.
     * @param childNodes <code>Collection[AssetNode[Data]]</code> the collection in which the children are to be stored.
     */
    private void populateChildNodes(AssetNode<Data> node,Collection<AssetNode<Data>> childNodes)
    {
        if(CommonUtil.isValid(node) && CommonUtil.isValidCollection(node.childNodes) && CommonUtil.isValid(childNodes)) {
            // Depth-first pre-order: each child is followed by its whole subtree before the next
            // sibling. If A has children B and C, and B has D, the result is [B, D, C].
            for(AssetNode<Data> childNode : node.childNodes)
            {
                childNodes.add(childNode);
                populateChildNodes(childNode,childNodes);
            }
        }
    }

    /**
     * Method to obtain the collection of references to the all the descendant node of this node.
     * @return <code>Collection[AssetNode[Data]]</code> the collection of references to the all the children node of this node.
     */
    public Collection<AssetNode<Data>> getAllChildNodes() {

        Collection<AssetNode<Data>> childNodes = new ArrayList<AssetNode<Data>>();
        // Starting from the immediate children leaves this node itself out of the result.
        for(AssetNode<Data> childNode : this.childNodes)
        {
            childNodes.add(childNode);
            populateChildNodes(childNode,childNodes);
        }
        return childNodes;
    }

    /**
     * Method to obtain the collection of the data for the immediate children nodes of this node.
     * @return <code>Collection[Data]</code> the collection of the data for the immediate children nodes of this node.
     */
    public Collection<Data> getImmediateChildrenData()
    {
        // Presized to the child count, but children whose data fails CommonUtil.isValid are
        // dropped, so the result can be shorter.
        Collection<Data> children = new ArrayList<Data>(this.childNodes.size());
        for(AssetNode<Data> childNode : this.childNodes)
        {
            Data childData = childNode.getData();
            if(CommonUtil.isValid(childData)) {
                children.add(childData);
            }
        }
        return  children;
    }

    /**
     * Method to find the data of all the descendant nodes of the given node.
     * @param node <code>AssetNode[Data]</code> the node for which the children is to be found.
     * @param children <code>Collection[Data]</code> the collection in which the children are to be stored.
     */
    private void populateChildren(AssetNode<Data> node,Collection<Data> children)
    {
        if(CommonUtil.isValid(node) && CommonUtil.isValidCollection(node.childNodes) && CommonUtil.isValid(children)) {
            for(AssetNode<Data> childNode : node.childNodes)
            {
                // Unlike getImmediateChildrenData, data is added without a validity check, so null
                // entries can appear.
                children.add(childNode.getData());
                populateChildren(childNode,children);
            }
        }
    }

    /**
     * Method to obtain the collection of the data for all the descendant nodes of this node.
     * @return <code>Collection[Data]</code> the collection of the data for all the descendant nodes of this node.
     */
    public ArrayList<Data> getAllChildren() {

        ArrayList<Data> children = new ArrayList<Data>();
        for(AssetNode<Data> childNode : this.childNodes)
        {
            children.add(childNode.getData());
            populateChildren(childNode,children);
        }
        return children;
    }

}
