/*
 * Groups the signal-path nodes loaded for each selected signal path into compound nodes, then
 * marks which edges stay inside a group and which cross between groups. loadAndPrepareSwgHeads
 * runs first: it turns the user's selection into SwgHead objects, grouped per selection object.
 * addCompoundNodes then fills each head once. The grouping pass walks every incoming edge and
 * mutates one shared list of compound nodes, merging or creating groups as it goes.
 * insertIntoPPVDataTable flattens the finished groups per head and hands them to the list methods
 * for storage.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.db;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.PhoneInstanceMethods;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.signalpath.db.methods.SwgNodeMethods;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.list.db.SignalpathListMethods;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.model.RootInstance;
import de.daldavik.infocable.modules.signalpath.model.SelectedSignalpath;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgHead;
import de.daldavik.infocable.modules.signalpath.selection.SelectedSignalPathObjectMethods;
import de.daldavik.infocable.modules.signalpath.selection.model.SelectedSignalPathObject;
import de.daldavik.infocable.modules.signalpath.selection.model.SwgSelection;

import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class CalculateSwgHead {

	private IfcaDatabase database;

	public CalculateSwgHead(IfcaDatabase database) {
		this.database = database;
	}
	
	public IfcaDatabase getDatabase() {
		return database;
	}

	/**
	 * Runs only while the head has no nodes, so a second call keeps the grouping already built
	 * instead of loading again.
	 */
	public void addCompoundNodes(SwgHead head, Collection<SignalPath> children, CalculateSwgOptions commander) throws InterruptedException, SQLException {
		if (!head.hasNodes()) {
			List<SwgNode> swgNodes = SwgNodeMethods.getInstance().getSwgNodes(getDatabase(), head.getSelectedSwg(), children, commander);
			head.setNodeList(buildCompoundNodesByEdges(head.getSelectedSwg(), swgNodes));
		}
	}

	public Optional<Map<SelectedSignalPathObject, List<SwgHead>>> loadAndPrepareSwgHeads(Window parent, SwgSelection selection, CalculateSwgOptions commander)
			throws InterruptedException, SQLException {
		
		// Stays null when loading yields nothing, so the method returns an empty Optional rather
		// than an empty map.
		Map<SelectedSignalPathObject, List<SwgHead>> swgHeadMap = null;
		Optional<Map<SelectedSignalPathObject, List<SelectedSignalpath>>> signalpaths = SelectedSignalPathObjectMethods
				.getInstance().loadAndSelectSignalpaths(database, parent, selection, commander);
		if (signalpaths.isPresent()) {
			// A LinkedHashMap keeps the selection objects in the order the loader returned them.
			swgHeadMap = new LinkedHashMap<>();
			for (Map.Entry<SelectedSignalPathObject, List<SelectedSignalpath>> e : signalpaths.get().entrySet()) {
				for (SelectedSignalpath selectedSignalpath : e.getValue()) {
					// Phone instances are loaded for every signal path before any SwgHead is built
					// from it.
					initPhoneInstances(selectedSignalpath.getSignalpath());
				}
				swgHeadMap.put(e.getKey(),
						e.getValue().stream().map(s -> new SwgHead(s)).collect(Collectors.toList()));
			}
		}
		return Optional.ofNullable(swgHeadMap);
	}

	private void initPhoneInstances(SignalPath signalpath) throws SQLException {
		PhoneInstanceMethods phoneInstanceMethods = PhoneInstanceMethods.getInstance(database);
		phoneInstanceMethods.getPhoneInstances(signalpath);
	}
	
	private List<CompoundNode> buildCompoundNodesByEdges(SelectedSignalpath sHead, List<SwgNode> snList) {
		List<CompoundNode> nodeList= new ArrayList<>(2);
		// Every incoming edge of every node is visited, and each visit may add, merge or drop
		// entries in nodeList. The final grouping therefore depends on the order of nodes and
		// edges.
		snList.stream().map(snode->snode.streamEdgesIn()).forEach(list->list.forEach(e->buildCompoundNode(e,nodeList)));
		
		List<CompoundNode> resList= new ArrayList<>(2);
		
		// Drops compound nodes left without children, then classifies the edges of each kept group
		// against the final grouping.
		nodeList.stream().filter(n->!n.getNodes().isEmpty()).forEach(n->{
			setEdges(n);	
			resList.add(n); 	
		});
		return resList;
	}

	private void buildCompoundNode(SwgEdge edge, List<CompoundNode> nodeList) {
		SwgNode in = edge.getNodeIn();
		SwgNode out = edge.getNodeOut();
		// An internal edge joins both ends into one group when match allows it. Any other edge
		// only makes sure each unparented end gets a group of its own.
		if (edge.isInternal()) {
							
			if(in.getParent()!=null&&out.getParent()!=null) {
				
				// If the two ends sit in different groups and the out node fits the in node's
				// group, every child of the out group moves over and the out group leaves
				// nodeList. The children are copied into remove first because removeChild changes
				// the collection being walked.
				if  ((in.getParent() != out.getParent()&& match(in.getParent(),out))) {
									
					List<SwgNode> remove=new ArrayList<>(2);
					remove.addAll(out.getParent().getNodes());
					nodeList.remove(out.getParent());
					for (SwgNode s : remove) {
						
						removeChild(out.getParent(),s);
						addChild(in.getParent(),s);
						
					}
				
				}
			}			
			else if (in.getParent() != null) {
				createCompoundNode(in.getParent(), out,nodeList);
			} else if (out.getParent() != null) {
				createCompoundNode(out.getParent(), in,nodeList);
			} else {
				// Neither end has a group yet: in gets a new one, then out joins it if it matches,
				// otherwise out gets its own.
				createCompoundNode(in,nodeList);
				createCompoundNode(in.getParent(), out,nodeList);
			   
			}
		} else {
			if(in.getParent() == null) {
				createCompoundNode(in,nodeList);				
				}
				if(out.getParent() == null) {
					createCompoundNode(out,nodeList);
			}		
					
		}
	}

	private void createCompoundNode(CompoundNode candidate, SwgNode node, List<CompoundNode> nodes) {
		// Joins the candidate group when match allows it, otherwise starts a new group for the
		// node.
		if (match(candidate,node)) {
			addChild(candidate,node);
		} else {
			createCompoundNode(node,nodes);
		}
	}

	/**
	 * addChild and removeChild keep the child list and the child's parent link in step.
	 */
	private void addChild(CompoundNode cnode, SwgNode child) {
		cnode.getNodes().add(child);
		child.setParent(cnode);
	}
	
	private void removeChild(CompoundNode cnode, SwgNode child) {
		cnode.getNodes().remove(child);
		child.setParent(null);
	}

	
	
	/**
	 * Requires cnode to have at least one child because of get(0). The result depends on the
	 * "host" signal paths on each side, meaning those with children. For example, hosts {A}
	 * against {A} matches, and {A} against {A,B} does not. When neither side has hosts, both must
	 * stream the same number of signal paths, and each of cnode's must occur in the node's. For
	 * example, {X,Y} against {Y,X} matches.
	 */
	private boolean match(CompoundNode cnode,SwgNode swgNode) {
		boolean isCandidate = cnode.getNodes().get(0).getRootInstance().getId() == swgNode.getRootInstance().getId();
		Collection<SignalPath> hosts=cnode.streamSignalpaths().filter(s->s.getChildCount()>0).collect(Collectors.toSet());
		Collection<SignalPath> swgHosts=swgNode.streamSignalpaths().filter(s->s.getChildCount()>0).collect(Collectors.toSet());
		isCandidate=hosts.size()==swgHosts.size()&&hosts.containsAll(swgHosts);
		if(isCandidate&&hosts.isEmpty()) {
			isCandidate = cnode.streamSignalpaths().count()==swgNode.streamSignalpaths().count()
					&&cnode.streamSignalpaths().allMatch(s->swgNode.streamSignalpaths().anyMatch(s2->s2.equals(s)));
		}
		return isCandidate;
	}

	private void setEdges(CompoundNode cnode) {
		for (SwgNode child : cnode.getNodes()) {
			
			// Resets every flag from the final membership, replacing the internal state read
			// during grouping. Any edge that still leaves the group is recorded on the compound
			// node as an outer edge.
			child.streamEdgesIn().forEach(edge -> edge.setInternal(edge.getNodeIn().getParent() == cnode));
			child.streamEdgesOut().forEach(edge -> edge.setInternal(edge.getNodeOut().getParent() == cnode));
			child.streamEdges().filter(edge -> !edge.isInternal()).forEach(edge -> cnode.addSwgEdge(edge));
		}
	}

	private CompoundNode createCompoundNode(SwgNode child, List<CompoundNode>nodeList) {	
			// The new group takes the child's root instance and is registered in nodeList before
			// the child is attached.
			CompoundNode cnode = createCompoundNode(child.getRootInstance(),nodeList);
			addChild(cnode,child);
			
			return cnode;		
	}
		

	private CompoundNode createCompoundNode(RootInstance root,List<CompoundNode>nodeList) {
		CompoundNode cnode = new CompoundNode(root);
		nodeList.add(cnode);
		return cnode;
	}
	
	public void insertIntoPPVDataTable(Collection<SwgHead> heads) {
		// One entry per head, holding all SwgNodes across its compound nodes. Heads sharing a
		// getSwg() key overwrite the earlier list.
		Map<SignalPath, List<SwgNode>> swgNodes=new LinkedHashMap<>();
		for(SwgHead h:heads) {
			List<SwgNode>list=h.streamNodes().flatMap(c->c.getNodes().stream()).collect(Collectors.toList());
			swgNodes.put(h.getSwg(), list);
			
		}
		SignalpathListMethods.getInstance().insertIntoPPVDataTable(database, swgNodes);
	}

}
