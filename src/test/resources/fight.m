# a monster beside the hero's place (100,200), a boss further off
size 480 320
area 1 0 100 480 220
object dr_lm.an 150 200 level=1
object dr_aj.an 400 200 level=1
event 700
alert 全部消灭
end
