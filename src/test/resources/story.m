# triggers: 900 the task, 901 the other commands, 902 loadmap, 903 loadEndCG, 904 loadmap with no flag; 20 is an exit
size 480 320
area 1 0 100 480 220
area 20 460 100 20 220
area 900 180 150 40 40
area 901 280 150 40 40
area 902 380 150 40 40
area 903 380 250 40 40
area 904 280 250 40 40
event 999
dialog 少侠来得正好！村口的狼妖越来越多，白天也敢出来伤人。村里的壮丁都受了伤，只好请少侠出手相助。消灭三只狼妖之后再来找我，我把家里的玄铁都送给你，拿去强化神器吧。,npc_xd.an,ydzl,继续
acceptTask 1
end
event 900
getTaskStatus 1,st
if st 1
alert 还没消灭三只狼妖
endif
if st 2
completeTask 1
endTask 1
alert 任务完成
endif
end
event 901
addhp
xiaojingling 1
effect
loadSound 0.mid
isKillAll killed
endmap 1,1
keydown 7,按7键护身
backtime 3
confirm 结束游戏吗？
if confirm 0
EndGame
endif
save
end
event 902
loadmap fight,100,200,nopj
end
event 904
loadmap fight,100,200
end
event 903
loadEndCG
end
event 20
bigmap 1,2
end
